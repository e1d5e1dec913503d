/*
 * Supplies a server-aligned timestamp and uses it to build signed query strings. getServerTime
 * fetches the server's clock over HTTP and caches it together with the local time of the fetch.
 * For the next hour it derives the current server time by offsetting the local clock instead of
 * fetching again. buildSignedParams calls it, then appends signature, time, platform, the device
 * id from MacAddressUtils and, when a user is signed in, the user name.
 */
package com.ixverix.read.api;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import com.ixverix.read.user.UserSession;

public class ServerTime {
    /**
     * Created lazily without locking; the cached times are static, so every instance shares them.
     */
    public static ServerTime instance ;
    private static long serverTime = 0;
    private static long fetchedAt = 0 ;

    public static ServerTime getInstance() {
        if(instance == null) {
            instance = new ServerTime();
        }
        return instance;
    }

    public String  buildSignedParams(String joinedPerams){

        String requestParams ="";

        try {
            String time = getInstance().getServerTime();
            // The same time string goes into the signature and into the time parameter, so the two
            // always match.
            String signature = Md5Util.md5Joined(joinedPerams,time,"UTF-8");
            requestParams = URLEncoder.encode(joinedPerams, "UTF-8");
            // The joined parameters are URL-encoded as one value, and the fields appended here are
            // added after encoding as raw text.
            requestParams += ( UserSession.getCurrentUser() == null ) ?
                            ( "&sign=" + signature + "&time=" + time + "&platform=android&mac="+ MacAddressUtils.getMacAddress()+"") : ( ("&sign=" + signature + "&time=" + time+ "&platform=android&mac="+MacAddressUtils.getMacAddress()+"" + "&username=" + UserSession.getCurrentUser().userName));



        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestParams;
    }

    public String getServerTime() {

        // Either field at zero means no usable fetch has happened yet, so a network request is
        // made.
        if(serverTime == 0 || fetchedAt == 0) {

        } else {
            long timeNow = System.currentTimeMillis() ;
            // The cache lifetime is one hour (3,600,000 ms); after that the clock is fetched
            // again.
            if(timeNow - fetchedAt >= 1 * 60 * 60 * 1000) {

            } else {
                // Shifts the stored server time by the local time elapsed since the fetch, e.g.
                // server 5,000,000 fetched at local 4,000,000, now 4,060,000, gives 5,060,000.
                return String.valueOf(serverTime - fetchedAt + timeNow);
            }
        }


        HttpPost request = new HttpPost("http://server.example/getServerTime.action");
        HttpResponse response = null;
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        defaultHttpClient.getParams()
                .setParameter("http.connection.timeout",
                        4 * 1000);
        defaultHttpClient.getParams()
                .setParameter(CoreConnectionPNames.SO_TIMEOUT, 4 * 1000);
        // Zero retries with four-second connect and read timeouts bound how long a failed fetch
        // can take.
        defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        try {

            response = defaultHttpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String ret = EntityUtils.toString(response.getEntity());
                try {
                    serverTime = Long.parseLong(ret);
                    fetchedAt = System.currentTimeMillis();
                } catch (Exception e) {
                    // An unparsable body caches the local clock as server time, while the raw body
                    // text is still returned for this call.
                    serverTime = System.currentTimeMillis();
                    fetchedAt = System.currentTimeMillis();
                    e.printStackTrace();
                }
                return ret;
            }
        } catch (NoHttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any non-200 status or exception yields "0" and leaves the cache unchanged.
        return "0";
    }
}
