/*
 * Returns a twelve-character hex device identifier, resolved once and then kept in a static field.
 * getMacAddress tries several sources in turn: the in-memory value, a copy saved in shared
 * preferences, the Wi-Fi connection info, the wlan0 address read through a shell command or
 * NetworkInterface, and finally a random value. After each source it rejects empty, all-zero and
 * 020000-prefixed candidates. Whatever it settles on is encoded with StringCodec and stored under
 * "macaddress", so later calls and later processes get the same value.
 */
package com.ixverix.read.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.quavatra.base.util.codec.StringCodec;
import com.ixverix.read.YueMinAppSDK;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

public class MacAddressUtils {
    /**
     * Holds the all-zero sentinel until a value is resolved; getMacAddress and loadSavedMacAddress
     * compare against this exact string to mean "not known yet".
     */
    private static String macAddress = "000000000000";
    /**
     * randomHexChar picks uniformly from these 15 characters.
     */
    private static char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e'};
    /**
     * Opened lazily by whichever of the get or put helpers runs first, then shared by both.
     */
    public static SharedPreferences prefs = null;

    /**
     * Builds "eeeeee" plus six random characters, e.g. "eeeeee3a0b7c", so the result has the same
     * twelve-character shape as a colon-free hardware address.
     */
    public static String generateRandomMac() {
        String macStr = "eeeeee";
        macStr += randomHexChar();
        macStr += randomHexChar();
        macStr += randomHexChar();
        macStr += randomHexChar();
        macStr += randomHexChar();
        macStr += randomHexChar();
        return macStr;
    }


    public static String getPrefString(String key) {

        if (prefs == null) {
            // MODE_MULTI_PROCESS lets other processes of the app see values written here; a
            // missing key reads back as "".
            prefs = YueMinAppSDK.getApp().getSharedPreferences("wifree", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getString(key, "");
    }

    public static void putPrefString(String key, String value) {

        if (prefs == null) {
            prefs = YueMinAppSDK.getApp().getSharedPreferences("wifree", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        edit.commit();
    }


    public static String getMacAddress() {
        // Fast path: once a value is resolved, every later call returns it without touching
        // preferences or hardware.
        if (!macAddress.equals("000000000000")) {
            return macAddress;
        } else {
            // Yields the sentinel when nothing is saved, which sends control on to the hardware
            // lookups below.
            macAddress = loadSavedMacAddress();
            if (!macAddress.equals("000000000000")) {
                return macAddress;
            }
        }


        try {

            WifiManager wifi = (WifiManager) YueMinAppSDK.getApp().getSystemService(Context.WIFI_SERVICE);


            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();

            if (info == null || TextUtils.isEmpty(info.getMacAddress())) {

            } else {
                // Strips colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                macAddress = info.getMacAddress().replace(":", "");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same rejection test is applied after each source; a connection-info value starting
        // with 020000 is discarded here just like an empty or all-zero one.
        if (macAddress == null || macAddress.equals("") || macAddress.equals("000000000000")
                || macAddress.startsWith("020000")) {

            macAddress = readWlanMacAddress();
            // The sysfs path yields the colon-separated form, while the NetworkInterface path
            // inside readWlanMacAddress already has no colons.
            if (macAddress != null && macAddress.contains(":")) {
                macAddress = macAddress.replace(":", "");
            }
        }

        if (macAddress == null || macAddress.equals("") || macAddress.equals("000000000000")
                || macAddress.startsWith("020000")) {
            // Last resort; because the random value is saved below, it stays fixed across
            // processes instead of changing each time.
            macAddress = generateRandomMac();
        }
        // Reached only when nothing valid was in memory or preferences, so a resolved value is
        // written at most once per process.
        saveMacAddress(macAddress);
        return macAddress;
    }

    private static void saveMacAddress(String macaddr) {


        // getBytes uses the platform default charset, matching new String in loadSavedMacAddress.
        putPrefString("macaddress", StringCodec.encode(macaddr.getBytes()));
    }

    public static char randomHexChar() {
        int len = hexChars.length;
        // A new Random is created for each character.
        Random ran = new Random();
        int index = ran.nextInt(len);
        return hexChars[index];
    }

    private static String loadSavedMacAddress() {
        String value = getPrefString("macaddress");
        if (value != null && !value.equals("")) {

            // Reverses the encoding done in saveMacAddress; an empty or missing preference yields
            // the sentinel instead.
            return new String(StringCodec.decode(value));
        }
        return "000000000000";
    }


    @SuppressLint("NewApi")
    private static String readWlanMacAddress() {

        String macAddress = "";
        // Reads the sysfs address file for wlan0 through a shell process; only its first line is
        // kept, trimmed.
        String command = "cat /sys/class/net/wlan0/address";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure clears the result so the NetworkInterface fallback below runs.
            macAddress = "";
        }
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager manager = (WifiManager) YueMinAppSDK.getApp().getSystemService(Context.WIFI_SERVICE);
            // With no WifiManager the result stays "", which getMacAddress then rejects and
            // replaces with a random value.
            if (manager == null) {

            } else {

                boolean isWifiEnable = manager.isWifiEnabled();
                if (isWifiEnable) {
                    try {
                        // getByName returns null when no wlan0 interface exists; the resulting
                        // exception is caught and becomes a random value.
                        byte[] bAddress = NetworkInterface.getByName("wlan0").getHardwareAddress();
                        String mat = "";
                        StringBuilder sbr = new StringBuilder();
                        for (int i = 0; i < bAddress.length; i++) {
                            // Each byte is printed as two uppercase hex digits with an empty
                            // separator, e.g. bytes 0x1A, 0x2B give "1A2B".
                            mat = new Formatter().format(Locale.getDefault(), "%02X%s", bAddress[i],
                                    (i < bAddress.length - 1) ? "" : "").toString();
                            sbr.append(mat);
                        }
                        macAddress = sbr.toString();
                        if (macAddress == null || macAddress.equals("") || macAddress.equals("000000000000")
                                || macAddress.startsWith("020000")) {
                            macAddress = generateRandomMac();
                        }
                    } catch (Exception ex) {
                        macAddress = generateRandomMac();
                    }
                } else {
                    try {
                        // Turns Wi-Fi on and blocks the calling thread for three seconds so the
                        // interface can come up before its address is read; Wi-Fi is not switched
                        // back off afterwards.
                        manager.setWifiEnabled(true);
                        Thread.sleep(3000);


                        byte[] bAddress = NetworkInterface.getByName("wlan0").getHardwareAddress();
                        String mat = "";
                        StringBuilder sbr = new StringBuilder();
                        for (int i = 0; i < bAddress.length; i++) {
                            mat = new Formatter().format(Locale.getDefault(), "%02X%s", bAddress[i],
                                    (i < bAddress.length - 1) ? "" : "").toString();
                            sbr.append(mat);
                        }
                        macAddress = sbr.toString();
                        if (macAddress == null || macAddress.equals("") || macAddress.equals("000000000000")
                                || macAddress.startsWith("020000")) {
                            macAddress = generateRandomMac();
                        }
                    } catch (Exception e) {
                        macAddress = generateRandomMac();
                    }

                }
            }

        }
        return macAddress;
    }


}
