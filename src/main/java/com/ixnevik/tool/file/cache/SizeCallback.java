/*
 * Receives a computed cache size in bytes, which it can format with formatSize.
 */
package com.ixnevik.tool.file.cache;

public abstract class SizeCallback extends SizeFormatter{

    public abstract void onResult(long totalSize);

}
