/*
 * Fills DeviceConfig's static fields with the MAC address, the telephony device id and the screen
 * size as strings. On Android M and later the device id is read only when READ_PHONE_STATE is
 * already granted. Below M it is read directly, and permission stays -1, which never equals
 * PERMISSION_GRANTED, so the second read is skipped.
 */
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

        int permission = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        } else {
            //android 6.0 以下直接获取
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
            DeviceConfig.deviceId = telephony.getDeviceId();
        }

        if (permission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
            DeviceConfig.deviceId = telephony.getDeviceId();
        }

        DeviceConfig.screenWidth = String.valueOf(ScreenUtil.getScreenWidth());
        DeviceConfig.screenHeight = String.valueOf(ScreenUtil.getScreenHeight());
    }

}
