// Stand-in for the LeanCloud SDK file (com.avos.avoscloud.AVFile): saving copies the file
// into a local folder and its URL is a file:// URL to that copy.
package com.avos.avoscloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AVFile {

    private String name;

    private String localPath;

    private String url;

    private AVFile(String name, String localPath) {
        this.name = name;
        this.localPath = localPath;
    }

    /** A file to upload from a local path. */
    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) {
        return new AVFile(name, absoluteLocalPath);
    }

    /** Saves (uploads) the file. */
    public void save() throws AVException {
        // The real AVFile uploads to LeanCloud's file storage; here copies go under
        // java.io.tmpdir, with an id prefix keeping names apart.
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
    public String getUrl() {
        return url;
    }
}
