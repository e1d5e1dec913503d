/*
 * Abstract fragment that inflates the layout from getLayoutId without attaching it to the
 * container and keeps its context from onCreate. Once the activity exists it runs initData, then
 * initHolder, then bindListener.
 */
package com.quavatra.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    public abstract void initData();

    public abstract void bindListener();

    public abstract int getLayoutId();

    public abstract void initHolder();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is initialized before views are bound here, so initData must not rely on anything
        // initHolder sets up.
        initData();
        initHolder();
        bindListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
