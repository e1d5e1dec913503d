// Stand-in for the skin library's resource manager: looks colours and drawables up by name in
// the app's own resources.
package com.zhy.changeskin;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceManager {

    private Context context;

    ResourceManager(Context context) {
        this.context = context;
    }

    /** The colour named name. */
    public int getColor(String name) {
        // Unlike the library's ResourceManager, this adds no skin suffix to name and searches no
        // plugin package.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }

    /** The drawable named name. */
    public Drawable getDrawableByName(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }
}
