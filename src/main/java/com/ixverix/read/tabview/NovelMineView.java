/*
 * Holds no state; its one static method passes the home TabView and context unchanged to
 * MineActivity's first-login popup.
 */
package com.ixverix.read.tabview;

import android.content.Context;

import com.ixverix.read.activity.MineActivity;

/**
 * The "mine" part of the home screen.
 */
public class NovelMineView {

    /**
     * After the first login, shows MineActivity's first-login popup over the tabs.
     */
    public static void onFirstLogin(TabView tabView, Context context) {
        MineActivity.showFirstLoginPop(tabView, context);
    }
}
