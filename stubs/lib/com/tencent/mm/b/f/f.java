// Stand-in for the WeChat SDK API factory (com.tencent.mm.b.f.f, WXAPIFactory).
package com.tencent.mm.b.f;

import android.content.Context;

public class f {

    /** Creates the API handle for appId. */
    public static c a(Context context, String appId, boolean checkSignature) {
        return new c();
    }
}
