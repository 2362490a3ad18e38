package com.ixnevik.tool.file;

/**
 * Kinds of files the app keeps, each in a folder of its own name.
 */
public enum FileType {
    img
}
