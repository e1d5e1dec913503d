// Stand-in for the skin library com.zhy.changeskin.SkinManager (the manager is b_2).
package com.zhy.changeskin;

public class SkinManager {

    public static b_2 getInstance() {
        return b_2.a();
    }
}
