package com.ixnevik.tool.file;

import com.ixnevik.KkHereApplication;

import java.io.File;

/**
 * Paths of the app's files: <app files dir>/<type>/<sub dir or name>. Folders are made on the way.
 */
public class FileUtil {

    public interface OnCleanResult {
        void addCleanSize(long addSize);
    }

    private static File typeDir(FileType type) {
        File base = KkHereApplication.getInstance().getExternalFilesDir(null);
        if (base == null) {
            base = KkHereApplication.getInstance().getFilesDir();
        }
        File dir = new File(base, type.name());
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder, made if missing; an empty subDir gives the type's own folder.
     */
    public static String getDirPath(String subDir, FileType type) {
        File dir = new File(typeDir(type), subDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The path of a file in the type's folder; an empty name gives the folder itself.
     */
    public static String getFilePath(String name, FileType type) {
        return new File(typeDir(type), name).getAbsolutePath();
    }

    public static long getFileSize(File file) {
        return file == null ? 0 : file.length();
    }

    /**
     * Deletes the files under the type's folder, reporting each deleted file's size.
     */
    public static void clean(FileType type, OnCleanResult result) {
        clean(typeDir(type), result);
    }

    private static void clean(File dir, OnCleanResult result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clean(file, result);
            } else {
                long size = file.length();
                if (file.delete() && result != null) {
                    result.addCleanSize(size);
                }
            }
        }
    }
}
