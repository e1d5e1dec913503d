// Stand-in for the list-adapter library's view holder (com.yuyh.a.a.b_2, EasyLVHolder).
package com.yuyh.a.a;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class b_2 {

    private View convertView;

    private SparseArray<View> views = new SparseArray<View>();

    b_2(View convertView) {
        this.convertView = convertView;
    }

    /** The view with the given id in this row. */
    public View b(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /** Sets a text. */
    public b_2 a(int viewId, String text) {
        ((TextView) b(viewId)).setText(text);
        return this;
    }

    /** Loads an image from url, showing placeholder while loading and when it fails. */
    public b_2 a(int viewId, String url, int placeholder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, (ImageView) b(viewId), options);
        return this;
    }

    /** Sets an image resource. */
    public b_2 a(int viewId, int resId) {
        ((ImageView) b(viewId)).setImageResource(resId);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public b_2 a(int viewId, boolean visible) {
        b(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Sets a visibility (View.VISIBLE, INVISIBLE or GONE). */
    public b_2 b(int viewId, int visibility) {
        b(viewId).setVisibility(visibility);
        return this;
    }

    /** Sets a click listener. */
    public b_2 a(int viewId, View.OnClickListener listener) {
        b(viewId).setOnClickListener(listener);
        return this;
    }
}
