// Stand-in for the skin library's manager (com.zhy.changeskin.b_2). The only skin is the app's
// own resources, so views already show it and register/apply have nothing to change.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class b_2 {

    private static final b_2 instance = new b_2();

    private ResourceManager resourceManager;

    public static b_2 a() {
        return instance;
    }

    public void init(Context context) {
        resourceManager = new ResourceManager(context.getApplicationContext());
    }

    /** Registers an activity for skin changes. */
    public void b(Activity activity) {
    }

    /** Unregisters an activity. */
    public void c(Activity activity) {
    }

    /** Applies the current skin to a view tree. */
    public void a(View view) {
    }

    /** The resource manager of the current skin. */
    public ResourceManager b() {
        return resourceManager;
    }
}
