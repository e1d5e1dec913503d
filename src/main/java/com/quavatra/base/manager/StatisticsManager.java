/*
 * Hands each event to PrefsManager.recordEvent. A later event with the same key overwrites the
 * earlier one, so only the latest value is kept.
 */
package com.quavatra.base.manager;

/**
 * Event recording; the value is kept through PrefsManager.recordEvent.
 */
public class StatisticsManager {

    private static StatisticsManager instance;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void onEvent(String key, String value) {
        PrefsManager.getInstance().recordEvent(key, value);
    }
}
