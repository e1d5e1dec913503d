package com.ixverix.read.api;

import java.io.File;

/**
 * Where a user's avatar lives on the files host.
 */
public class PhotoPath {

    /**
     * "avatar/<userName>/<file name>", e.g. "avatar/13800000000/crop.jpg".
     */
    public static String build(String userName, String filePath) {
        return "avatar/" + userName + "/" + new File(filePath).getName();
    }
}
