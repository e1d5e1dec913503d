/*
 * Fills a FrameLayout container with one banner ad chosen from the JSON cached in AppInfo.dataDir
 * as bannerad.txt. It prefers the entry whose apkname matches the constructor's and otherwise
 * picks a parsed entry at random. Construction does all the work: it builds the view, shows an ad
 * from the cache, then asks AdRepository to refresh the config and, on a Success reply, the
 * resources. This instance does not re-read the file after the refresh.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatra.base.BaseSdk;
import com.quavatra.base.ad.data.AdRepository;
import com.quavatra.base.ad.model.AdModel;
import com.quavatra.base.ad.ui.BannerAdView;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.util.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdController {
    private BannerAdView bannerView;
    /**
     * Must be a FrameLayout, because it is cast when the ad is attached.
     */
    private View container;
    private Activity activity;
    private String apkName;
    private AdModel selectedAd;

    public BannerAdController(Activity activity, View container, String apkName) {
        this.activity = activity;
        this.container = container;
        this.apkName = apkName;
        init();
    }

    private void init() {
        createBannerView();
        loadAds();
    }

    private void createBannerView() {
        bannerView = new BannerAdView(activity);
    }

    private void loadAds() {
        // Runs before the refresh, so an ad from the existing cache appears without waiting for
        // it.
        chooseAndShowAd();
        AdRepository.loadAdConfig(new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                if ("Success".equals(o.toString())) {
                    AdRepository.loadAdResources(new ResponseCallback() {
                        @Override
                        public void onResponse(Object o) {

                        }
                    });
                }
            }
        });
    }

    private void chooseAndShowAd() {
        String ad = FileUtil.readFile(AppInfo.dataDir + "bannerad.txt");
        // A missing or empty file leaves the container untouched.
        if (!TextUtils.isEmpty(ad)) {
            List<AdModel> list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(ad);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AdModel adModel = new AdModel();
                    // Each entry needs all nine keys; a missing or mistyped key throws, the catch
                    // stops parsing, and entries added before it remain candidates.
                    adModel.setApkname(jsonObject.getString("apkname"));
                    adModel.setDes(jsonObject.getString("des"));
                    adModel.setEndtime(jsonObject.getLong("endtime"));
                    adModel.setId(jsonObject.getInt("id"));
                    adModel.setPicture(jsonObject.getString("picture"));
                    adModel.setStarttime(jsonObject.getLong("starttime"));
                    adModel.setTarget(jsonObject.getInt("target"));
                    adModel.setUrl(jsonObject.getString("url"));
                    adModel.setTime(jsonObject.getInt("time"));
                    list.add(adModel);
                    // Example: with three entries and apkName matching the second, parsing stops
                    // there, the list holds two entries and the second is selected.
                    if (!TextUtils.isEmpty(apkName) && apkName.equals(jsonObject.getString("apkname"))) {
                        selectedAd = adModel;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (selectedAd == null && list.size() > 0) {
                // Reached when no entry matched; nextInt(size) gives an index from 0 to size-1,
                // such as 0, 1 or 2 for three parsed entries.
                selectedAd = list.get(new Random().nextInt(list.size()));
            }
            // Posted to the main thread because views are changed; an ad missing any of the four
            // text fields is not shown.
            BaseSdk.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedAd != null) {
                        String des = selectedAd.getDes();
                        String url = selectedAd.getUrl();
                        String picture = selectedAd.getPicture();
                        String apkname = selectedAd.getApkname();
                        if (!TextUtils.isEmpty(des) && !TextUtils.isEmpty(picture) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(apkname)) {
                            bannerView.setAd(des, url, picture, apkname);
                            ((FrameLayout) container).removeAllViews();
                            ((FrameLayout) container).addView(bannerView);
                        }
                    }
                }
            });
        }
    }
}
