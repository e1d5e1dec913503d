// Stand-in for the LeanCloud SDK file (com.avos.avoscloud.h, AVFile): saving copies the file
// into a local folder and its URL is a file:// URL to that copy.
package com.avos.avoscloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class h {

    private String name;

    private String localPath;

    private String url;

    private h(String name, String localPath) {
        this.name = name;
        this.localPath = localPath;
    }

    /** A file to upload from a local path (withAbsoluteLocalPath). */
    public static h a(String name, String absoluteLocalPath) {
        return new h(name, absoluteLocalPath);
    }

    /** Saves (uploads) the file. */
    public void e() throws AVException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "avoscloud_files");
        dir.mkdirs();
        File dest = new File(dir, AVObject.newId() + "_" + name);
        try {
            Files.copy(new File(localPath).toPath(), dest.toPath());
        } catch (IOException e) {
            throw new AVException("上传失败：" + e.getMessage());
        }
        url = "file://" + dest.getAbsolutePath();
    }

    /** The URL of the saved file; null before it is saved. */
    public String d() {
        return url;
    }
}
