/*
 * Receives clean-up events; extending SizeFormatter lets handlers turn the byte counts into text
 * with formatSize.
 */
package com.ixnevik.tool.file.cache;

public abstract class CleanCallback extends SizeFormatter{

    public abstract void onProgress(long cleaned,long total);

    public abstract void onStart(long total);

    public abstract void onFinished(long cleanedSize);

}
