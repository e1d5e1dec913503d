// Stand-in for the WeChat SDK pay request (com.tencent.mm.b.e.b_2, PayReq).
package com.tencent.mm.b.e;

public class b_2 {

    /** App id. */
    public String c_42;

    /** Partner id. */
    public String d;

    /** Prepay id. */
    public String e;

    /** Nonce string. */
    public String f;

    /** Time stamp. */
    public String g;

    /** Package value. */
    public String h;

    /** Sign. */
    public String i;
}
