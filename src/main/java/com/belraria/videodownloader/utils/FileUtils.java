/*
 * True only for a non-null path that names an existing file or directory.
 */
package com.belraria.videodownloader.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
