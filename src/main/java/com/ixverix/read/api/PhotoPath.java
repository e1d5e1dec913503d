/*
 * Builds the avatar path for a user and a file, and starts a background PUT of that file to the
 * files host at the same path. The path returns at once, before the upload ends; a failed upload
 * is only printed, and the returned path is the same either way.
 */
package com.ixverix.read.api;

import com.quavatra.base.util.BackgroundTasks;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Where a user's avatar lives on the files host.
 */
public class PhotoPath {

    private static final String filesHost = "http://files.example/";

    /**
     * "avatar/<userName>/<file name>", e.g. "avatar/13800000000/crop.jpg". The file is put there
     * on the files host in the background.
     */
    public static String build(String userName, String filePath) {
        final File file = new File(filePath);
        final String path = "avatar/" + userName + "/" + file.getName();
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(filesHost + path)
                        .put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
                try {
                    // Closing the response frees its connection; the body is not read.
                    new OkHttpClient().newCall(request).execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return path;
    }
}
