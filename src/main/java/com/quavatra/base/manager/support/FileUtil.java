/*
 * File helpers: readFile loads a whole file as text, and deleteFile removes a file or a whole
 * folder tree.
 */
package com.quavatra.base.manager.support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtil {

    /**
     * The file's text as UTF-8, or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // The bytes are gathered whole and decoded once, so a multi-byte character split
            // across two 4096-byte reads still decodes.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be listed; its contents then stay, and
            // its own delete fails.
            if (children != null) {
                for (File child : children) {
                    // Children go first because a folder that still holds entries cannot be
                    // deleted.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
