// Stand-in for the skin library's manager (com.zhy.changeskin.SkinManager). The only skin is the
// app's own resources, so views already show it and register/apply have nothing to change.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    private ResourceManager resourceManager;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        resourceManager = new ResourceManager(context.getApplicationContext());
    }

    /** Registers an activity for skin changes. */
    public void register(Activity activity) {
    }

    /** Unregisters an activity. */
    public void unregister(Activity activity) {
    }

    /** Applies the current skin to a view tree. */
    public void injectSkin(View view) {
    }

    /** The resource manager of the current skin. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
