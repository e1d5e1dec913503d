package com.ixverix.read;

import com.quavatra.base.BaseSdk;

/**
 * The app's name for BaseSdk: getApp, getAppImg, runOnUiThread and runOnUiThreadDelay.
 */
public class YueMinAppSDK extends BaseSdk {
}
