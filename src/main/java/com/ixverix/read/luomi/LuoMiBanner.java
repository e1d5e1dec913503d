/*
 * A RelativeLayout that shows one image ad inside a given parent, refreshes it on a timer and
 * reports click and download events to tracking URLs. start() sets running and calls loadAd.
 * loadAd posts itself again after intervalMillis (unless that is 0) and then requests an ad. A
 * response with "ads" fills the shared ad model and calls its count URL; only when that reply has
 * succ 1 does it load the image on the UI thread and call listener.onPrepare. A tap sends
 * click_url and, on succ 1, either opens LuoMiSerActivity or downloads an APK while calling start,
 * install and finish URLs. setLuomiListener must be called before start, because every path calls
 * the listener.
 */
package com.ixverix.read.luomi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixverix.read.YueMinAppSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuoMiBanner extends RelativeLayout {
    private DownloadCallback listener;
    private ImageView imageView;
    private Context context;
    private String positionId;
    private int adType;
    /**
     * Refresh interval in milliseconds; 0 turns refreshing off.
     */
    private int intervalMillis = 3000;
    private AdsLuoModel ad;
    private Handler handler;
    private boolean running = true;
    private RelativeLayout parentLayout;

    public LuoMiBanner(RelativeLayout parent, String positionId, int adType, int refreshMillis) {
        super(parent.getContext());
        this.parentLayout = parent;
        context = parent.getContext();
        this.positionId = positionId;
        this.adType = adType;
        // Only 0 or values of at least 3000 are accepted; e.g. 1500 leaves 3000, while 5000
        // becomes 5000.
        if (refreshMillis == 0){
            intervalMillis = refreshMillis;
        }else  if (refreshMillis >= 3000) {
            intervalMillis = refreshMillis;
        }
        // One model is reused for every load; each response overwrites its fields, and a tap reads
        // whatever values are current.
        ad = new AdsLuoModel();

        addImageView();
        handler = new Handler();
        setClickHandler();
    }

    /**
     * Returns element 0 of a JSON array string; if the text is not a JSON array or the array is
     * empty, the JSONException is logged and "" is returned.
     */
    private String parseFirstUrl(String json) {
        String firstUrl = "";
        try {
            JSONArray jsonArray = new JSONArray(json);
            firstUrl = jsonArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return firstUrl;
    }

    /**
     * For each pair in order, replaces every "{key}" with the value; e.g. "t={dev_time}" with
     * {"dev_time","123"} becomes "t=123". Each array needs at least two elements.
     */
    private String replacePlaceholders(String url, String[]... params) {
        String result = url;
        for (String[] param : params) {
            String key = param[0];
            String value = param[1];
            result = result.replace("{" + key + "}", value);
        }
        return result;
    }


    private void setClickHandler() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no click URL no request is made, but the listener still gets onComplete.
                if (!TextUtils.isEmpty(ad.click_url)) {

                    AdApiClient.fetchAdText(ad.click_url, new AdApiClient.AdResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int succ = json.getInt("succ");
                                if (succ == 1) {
                                    // is_link "1" opens gotourl in LuoMiSerActivity, "2" downloads
                                    // from it, and any other value does nothing beyond the click
                                    // report.
                                    if (ad.is_link.equals("1")) {
                                        Intent intent = new Intent(context,LuoMiSerActivity.class);
                                        intent.putExtra("web_luomi_url",ad.gotourl);
                                        context.startActivity(intent);
                                    } else if (ad.is_link.equals("2")) { //2下载链接
                                        ApkDownloader apkDownloader = new ApkDownloader(context);
                                        // The current time in milliseconds gives each download a
                                        // new file name.
                                        String fileName = System.currentTimeMillis() + "";
                                        apkDownloader.startDownload(ad.gotourl, fileName, new ApkDownloader.DownloadListener() {
                                            @Override
                                            public void onPrepare() {
                                                Log.e("luomi---", "开始下载");
                                                String downloadUrl = replacePlaceholders(ad.sdown_url, new String[]{"dev_time", System.currentTimeMillis()+""});
                                                AdApiClient.fetchAdText(downloadUrl, new AdApiClient.AdResponseCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onReady(String packageName) {
                                                Log.e("luomi---", "开始安装");
                                                // Fills in both the time and the package name that
                                                // the downloader reports.
                                                String readyUrl = replacePlaceholders(ad.finish_url, new String[]{"dev_time", System.currentTimeMillis()+""},new String[]{"packageName", packageName});
                                                AdApiClient.fetchAdText(readyUrl, new AdApiClient.AdResponseCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onComplete() {
                                                Log.e("luomi---", "下载完成");
                                                String finishUrl = replacePlaceholders(ad.edown_url, new String[]{"dev_time", System.currentTimeMillis()+""});
                                                AdApiClient.fetchAdText(finishUrl, new AdApiClient.AdResponseCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Runs right after the click request is sent, not after its reply arrives.
                listener.onComplete();
            }
        });
    }

    private void loadAd() {
        // The next refresh is scheduled before the request, so the timing does not depend on the
        // reply; after stop() the handler is null and gets recreated here.
        if (intervalMillis != 0 && context != null) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadAd();
                }
            }, intervalMillis);
        }
        AdApiClient.postAdRequest(positionId, 1080, 600, adType, new AdApiClient.AdResponseCallback() {
            @Override
            public void onResponse(String response) {
                // A null reply is reported as error code 0.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getString throws if a key is missing; the catch below then logs it, and
                        // neither listener callback fires.
                        String apiversion = json.getString("apiversion");
                        String succ = json.getString("succ");
                        String code = json.getString("code");
                        // A reply without "ads" is reported through onReady with the server's
                        // code.
                        if (json.has("ads")) {
                            //广告内容
                            JSONObject ads = json.getJSONObject("ads");
                            ad.imgurl = ads.getString("imgurl");
                            ad.title = ads.getString("wenzi");
                            ad.wenzi2 = ads.getString("wenzi2");
                            ad.width = ads.getInt("width");
                            ad.height = ads.getInt("height");
                            ad.mediaid = ads.getString("mediaid");
                            ad.planid = ads.getString("planid");
                            ad.gotourl = ads.getString("gotourl");
                            ad.key = ads.getString("key");
                            ad.count_url = parseFirstUrl(ads.getString("count_url"));
                            ad.click_url = parseFirstUrl(ads.getString("click_url"));
                            ad.sdown_url = ads.getString("sdown_url");
                            ad.edown_url = ads.getString("edown_url");
                            ad.finish_url = ads.getString("finish_url");
                            ad.is_link = ads.getString("is_link");
                            //访问统计地址
                            AdApiClient.fetchAdText(ad.count_url, new AdApiClient.AdResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        int succ = json.getInt("succ");
                                        if (succ == 1) {
                                            YueMinAppSDK.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // running is checked on the UI thread, so a stop()
                                                    // that arrives while requests are in flight leaves
                                                    // the image unchanged.
                                                    if (running && !TextUtils.isEmpty(ad.imgurl)) {
                                                        Glide.with(context)
                                                                .load(ad.imgurl)
                                                                .into(imageView);
                                                        listener.onPrepare();
                                                    }
                                                }
                                            });

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            listener.onReady("error code= " + code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onReady("error code= " + 0);
                }
            }
        });
    }

    private void addImageView() {
        imageView = new ImageView(context);
        // The image shares the parent's LayoutParams object.
        imageView.setLayoutParams(parentLayout.getLayoutParams());
        this.addView(imageView);
    }

    public void stop() {
        if (handler != null) {
            // Passing null removes all pending refreshes; setting the handler to null makes the
            // next loadAd create a fresh one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        running = false;
    }

    public void start() {
        // Runs loadAd at once; that call schedules each later run itself.
        running = true;
        loadAd();
    }

    public void setLuomiListener(DownloadCallback listener) {
        this.listener = listener;
    }
}
