/*
 * Builds a banner in code from two child views: the picture filling the width, with a one-line
 * caption pinned to the bottom over it. setAd fills both views and keeps url and apkname, which
 * the click handler reads later. setAd must therefore run before the first tap, or the tap has no
 * target. The picture is loaded through the shared ImageLoader with the same ImageOptions display
 * options that AdRepository uses when preloading.
 */
package com.quavatra.base.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavatra.image.ImageOptions;

/**
 * A banner: the ad's picture with its description over the bottom edge. A tap opens the
 * advertised app when it is installed, otherwise the ad's url.
 */
public class BannerAdView extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private TextView desView;
    private String url;
    private String apkname;

    public BannerAdView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // FIT_XY with adjustViewBounds and a WRAP_CONTENT height lets the view stretch to the full
        // width and take its height from the picture's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        desView = new TextView(context);
        desView.setTextColor(Color.WHITE);
        desView.setBackgroundColor(0x80000000);
        desView.setSingleLine(true);
        float density = getResources().getDisplayMetrics().density;
        // Padding is given in dp and converted to pixels: 8 on the sides and 2 above and below.
        // For example, at density 2.0 that is 16 and 4 px.
        desView.setPadding((int) (8 * density), (int) (2 * density), (int) (8 * density), (int) (2 * density));
        addView(desView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setOnClickListener(this);
    }

    public void setAd(String des, String url, String picture, String apkname) {
        this.url = url;
        this.apkname = apkname;
        desView.setText(des);
        ImageLoader.getInstance().displayImage(picture, imageView, ImageOptions.getDisplayOptions());
    }

    @Override
    public void onClick(View v) {
        // The launch intent is null when no app with that package is installed, and the tap then
        // goes to the url.
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(apkname);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // The view's context need not be an Activity, and starting an activity from a non-Activity
        // context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
