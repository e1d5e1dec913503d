// Stand-in for the list-adapter library's view holder (com.yuyh.easyadapter.abslistview.EasyLVHolder).
package com.yuyh.easyadapter.abslistview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EasyLVHolder {

    private View convertView;

    private SparseArray<View> views = new SparseArray<View>();

    EasyLVHolder(View convertView) {
        this.convertView = convertView;
    }

    /** The view with the given id in this row. */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /** Sets a text. */
    public EasyLVHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** Loads an image from url, showing placeholder while loading and when it fails. */
    public EasyLVHolder setImageUrl(int viewId, String url, int placeholder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), options);
        return this;
    }

    /** Sets an image resource. */
    public EasyLVHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public EasyLVHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Sets a visibility (View.VISIBLE, INVISIBLE or GONE). */
    public EasyLVHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** Sets a click listener. */
    public EasyLVHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
