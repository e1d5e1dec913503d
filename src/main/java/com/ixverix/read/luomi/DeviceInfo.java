package com.ixverix.read.luomi;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixverix.read.api.MacAddressUtils;
import com.ixverix.read.api.ScreenUtil;

public class DeviceInfo {

    public static void initDeviceInfo(Activity activity) {
        DeviceConfig.macAddress = MacAddressUtils.getMacAddress();

        int n = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            n = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        } else {
            //android 6.0 以下直接获取
            TelephonyManager cm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
            DeviceConfig.deviceId = cm.getDeviceId();
        }

        if (n == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager cm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
            DeviceConfig.deviceId = cm.getDeviceId();
        }

        DeviceConfig.screenWidth = String.valueOf(ScreenUtil.getScreenWidth());
        DeviceConfig.screenHeight = String.valueOf(ScreenUtil.getScreenHeight());
    }

}
