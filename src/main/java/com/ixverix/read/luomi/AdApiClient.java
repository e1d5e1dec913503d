/*
 * Sends ad requests to an HTTP endpoint and fetches plain text from a given URL, each on a
 * BackgroundTasks worker, handing the response body to an AdResponseCallback. postAdRequest builds
 * a nested JSON body from the app key, the app identity, DeviceConfig's static device fields, the
 * screen size and the ad size, posts it, and decodes the reply through readResponseBody.
 * readResponseBody unzips the reply when its first two bytes carry the gzip signature. fetchAdText
 * does a plain GET and decodes the bytes with the platform default charset. Callbacks run on the
 * worker thread, not the caller's, and fire only for a 200 status; errors are printed and the
 * callback never fires.
 */
package com.ixverix.read.luomi;

import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdApiClient {

    /**
     * Endpoint for postAdRequest, public and mutable; each task reads it only when it builds its
     * HttpPost, so a change made before the task runs takes effect.
     */
    public static String apiUrl = "http://api.cferw.com/advertapi.php";

    /**
     * Returns at once and queues the work. adSize is sent as adsz inside the adsimp object with a
     * fixed count of 1, and screenWidth and screenHeight are sent as sw and sh.
     */
    public static void postAdRequest(final String appKey, final int screenWidth, final int screenHeight, final int adSize, final AdResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject appInfo = new JSONObject();
                    appInfo.put("appkey", appKey);
                    appInfo.put("name", "看书宝");
                    appInfo.put("pkgname", "com.ixverix.read");
                    appInfo.put("appversion", AppInfo.versionName);

                    // DeviceConfig fields are read when the task runs, not when postAdRequest was
                    // called, so they reflect whatever those statics hold at that moment.
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("deviceid", DeviceConfig.deviceId);
                    deviceInfo.put("androidid", DeviceConfig.androidId);
                    deviceInfo.put("ua", DeviceConfig.userAgent);
                    deviceInfo.put("ip", DeviceConfig.ip);
                    deviceInfo.put("imsi", DeviceConfig.imsi);
                    deviceInfo.put("iccid", DeviceConfig.iccid);
                    deviceInfo.put("sw", screenWidth);
                    deviceInfo.put("sh", screenHeight);
                    deviceInfo.put("lo", DeviceConfig.longitude);
                    deviceInfo.put("la", DeviceConfig.latitude);
                    deviceInfo.put("os", DeviceConfig.os);
                    deviceInfo.put("osver", DeviceConfig.osVersion);
                    deviceInfo.put("brand", DeviceConfig.brand);
                    deviceInfo.put("model", DeviceConfig.model);
                    deviceInfo.put("type", DeviceConfig.deviceType);
                    deviceInfo.put("scnorien", DeviceConfig.screenOrientation);
                    deviceInfo.put("conntype", DeviceConfig.connectionType);
                    deviceInfo.put("carrier", DeviceConfig.carrier);
                    deviceInfo.put("mac", DeviceConfig.macAddress);
                    deviceInfo.put("lang", DeviceConfig.language);
                    deviceInfo.put("isroot", DeviceConfig.isRoot);

                    JSONObject adInfo = new JSONObject();
                    adInfo.put("adsz", adSize);
                    adInfo.put("adount", 1);

                    // Top-level body: apiversion 1 plus the app, device and adsimp objects,
                    // serialized to a JSON string as the POST entity.
                    JSONObject postData = new JSONObject();
                    postData.put("apiversion", 1);
                    postData.put("app", appInfo);
                    postData.put("device", deviceInfo);
                    postData.put("adsimp", adInfo);

                    HttpPost httpPost = new HttpPost(apiUrl);
                    httpPost.setHeader("Connection", "Keep-Alive");
                    // Because gzip is requested, the reply goes through readResponseBody, which
                    // sniffs the gzip signature in the body instead of reading response headers.
                    httpPost.addHeader("Accept-Encoding", "gzip");
                    httpPost.setEntity(new StringEntity(postData.toString()));

                    DefaultHttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter("http.protocol.content-charset", "utf-8");
                    client.getParams().setParameter("http.connection.timeout", 2000);  //连接超时
                    client.getParams().setParameter("http.socket.timeout", 3000);   //读取数据超时
                    // Zero retries and no resending of sent requests: a failed attempt surfaces as
                    // an IOException at once, ending the task without a callback.
                    client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                    HttpResponse response = client.execute(httpPost);

                    // A non-200 reply or a null callback skips decoding entirely, and the body is
                    // left unread.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && callback != null) {
                        callback.onResponse(readResponseBody(response));
                    }

                    client.getConnectionManager().shutdown();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void fetchAdText(final String url, final AdResponseCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpGet httpGet = new HttpGet(url);
                    DefaultHttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter("http.connection.timeout", 2000);
                    client.getParams().setParameter("http.socket.timeout", 2000);
                    client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                    HttpResponse response = client.execute(httpGet);

                    // Converts the bytes with the platform default charset and makes no gzip
                    // check, unlike the postAdRequest path.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String itemString = new String(EntityUtils.toByteArray(response.getEntity()));

                        if (callback != null) {
                            callback.onResponse(itemString);
                        }
                    }

                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Combines two bytes with the first as the high byte: 0x1F and 0x8B give 0x1F8B. The first
     * byte is sign-extended, so a first byte of 0x80 or above yields a negative number.
     */
    private static int readBigEndianShort(byte[] twoBytes) {
        return ((twoBytes[0] << 8) | (twoBytes[1] & 0xff));
    }

    private static String readResponseBody(HttpResponse response) {
        String result = null;

        try {
            BufferedInputStream inputStream = new BufferedInputStream(response.getEntity().getContent());

            // mark(2) and reset let the two peeked bytes be read again by whichever stream wraps
            // inputStream, so no body bytes are lost. If only one byte arrives, the second slot
            // stays 0; on an empty body count is -1 and the plain stream is used.
            inputStream.mark(2);
            byte[] header = new byte[2];
            int count = inputStream.read(header);
            inputStream.reset();

            int magic = readBigEndianShort(header);
            // 0x1F8B: gzip header bytes read in big-endian order
            FilterInputStream bodyStream = count != -1 && magic == 8075 ? new GZIPInputStream(inputStream) : inputStream;

            InputStreamReader reader = new InputStreamReader(bodyStream, "utf-8");
            char[] buff = new char[100];
            StringBuffer sb = new StringBuffer();
            int currlen;

            // Reads in 100-char chunks until end of stream; an empty body gives an empty string,
            // while any exception makes the method return null.
            while ((currlen = reader.read(buff)) > 0) {
                sb.append(buff, 0, currlen);
            }

            result = sb.toString();

            inputStream.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    interface AdResponseCallback {
        void onResponse(String json);
    }
}
