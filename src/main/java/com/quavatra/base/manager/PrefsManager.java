/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * and setters. Every write goes through apply, so the next read sees the value at once while the
 * disk write runs in the background. Objects are stored as a Base64 string of their serialized
 * bytes, in the same key space as plain strings, so putObject and getObject go through putString
 * and getString. recordEvent is one more route into putString.
 */
package com.quavatra.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quavatra.base.BaseSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's key-value settings. Objects are kept as Java serialization in Base64, so they come
 * back with their element types.
 */
public class PrefsManager {

    private static PrefsManager instance;

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than held; the platform caches the instance per file name, so
     * repeated calls share one object.
     */
    private SharedPreferences prefs() {
        return BaseSdk.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The value must be Serializable, and so must everything it holds.
     */
    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the bytes the object stream has buffered, so toByteArray must come
            // after it.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // On NotSerializableException or any other failure nothing is written, and any earlier
            // value under key stays.
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under key or it cannot be read back.
     */
    public <T> T getObject(String key, Class<T> cls) {
        String text = getString(key);
        // A missing key reads back as the empty default, which ends here as null.
        if (text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            // A stored object of another type makes cast throw ClassCastException, which lands in
            // the catch and gives null, the same as a corrupt value.
            return cls.cast(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Keeps the latest value of an event, e.g. "vip_pay" = "start" while a payment is open.
     */
    public void recordEvent(String key, String value) {
        putString(key, value);
    }
}
