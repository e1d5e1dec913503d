/*
 * enforce throws IllegalStateException when the caller's Looper is not the main Looper; a thread
 * with no Looper also fails.
 */
package com.velmetia;

import android.os.Looper;

final class MainThreadEnforcer implements ThreadEnforcer {
    @Override
    public final void enforce(EventBus bus) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Event bus " + bus + " accessed from non-main thread " + Looper.myLooper());
        }
    }
}
