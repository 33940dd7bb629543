/*
 * Small file helpers over java.io and java.nio that work on string paths, with text read and
 * written as UTF-8.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    /** The app's external files directory, or its internal one when there is no external storage. */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** Creates the file, and its folders, when it is missing. */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists, so false here does not by
            // itself mean an error.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only a regular file counts; a directory at the path gives false.
     */
    public static boolean checkFileExists(String path) {
        return new File(path).isFile();
    }

    /**
     * Replaces any content already in the file, and creates the file when it is missing.
     */
    public static void saveFile(String path, String content) throws IOException {
        Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file into memory at once.
     */
    public static String getStringFromFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
