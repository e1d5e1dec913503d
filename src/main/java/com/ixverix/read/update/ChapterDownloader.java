/*
 * Fetches one chapter's text over HTTP on a background thread, writes it to that chapter's cache
 * file and reports the outcome on the UI thread. Every failure path leaves the reply at "-1": a
 * thrown exception, a status other than 200, or a failed rename. Callers need only compare against
 * that value.
 */
package com.ixverix.read.update;

import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.ReadUtils;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.ChapterModel;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a chapter's text into the book's cache folder, where ReadUtils.getCachedChapter
 * finds it.
 */
public class ChapterDownloader {

    /**
     * Answers on the UI thread with the chapter's order, or "-1" when the download failed.
     */
    public static void downloadChapter(final ChapterModel chapter, final int order, final ResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Stays "-1" unless the file has been fully written and renamed into place.
                String result = "-1";
                // A fresh client for each call; its connection manager is shut down in finally,
                // whatever the outcome.
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                try {
                    HttpGet request = new HttpGet(chapter.contentUrl);
                    request.setHeader("User-Agent", AppInfo.userAgent);
                    // 6000 ms both for connecting and for waiting on data, so a stalled server
                    // fails within seconds instead of holding the background thread.
                    defaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(6000));
                    defaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(6000));
                    // Zero retries: a failed request is reported at once as "-1" instead of being
                    // resent.
                    defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                    HttpResponse httpResponse = defaultHttpClient.execute(request);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        byte[] text = EntityUtils.toByteArray(httpResponse.getEntity());
                        // Written aside and then renamed, so a half-written file is never taken
                        // for the cached chapter.
                        File file = ReadUtils.getChapterFile(chapter.articleid, order);
                        // Creates the book's folder the first time any of its chapters is
                        // downloaded.
                        file.getParentFile().mkdirs();
                        // The thread id in the temporary name keeps two downloads of the same
                        // chapter on different threads from writing to the same file.
                        File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
                        FileOutputStream out = new FileOutputStream(part);
                        out.write(text);
                        out.close();
                        if (part.renameTo(file)) {
                            result = String.valueOf(order);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
                final String response = result;
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the download still fills the cache.
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }
        });
    }
}
