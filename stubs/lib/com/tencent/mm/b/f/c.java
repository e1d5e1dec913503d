// Stand-in for the WeChat SDK API handle (com.tencent.mm.b.f.c, IWXAPI): no WeChat here, so
// registering works and a pay request is never paid.
package com.tencent.mm.b.f;

import com.tencent.mm.b.e.b_2;

public class c {

    /** Registers the app with WeChat. */
    public boolean a(String appId) {
        return true;
    }

    /** Sends a pay request: billing, so it always answers unpaid. */
    public boolean a(b_2 request) {
        return false;
    }
}
