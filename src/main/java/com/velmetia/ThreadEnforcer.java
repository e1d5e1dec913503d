/*
 * Checks the calling thread for a bus: ANY allows every thread, MAIN only the main thread.
 */
package com.velmetia;

public interface ThreadEnforcer {
    ThreadEnforcer ANY = new AnyThreadEnforcer();
    ThreadEnforcer MAIN = new MainThreadEnforcer();

    void enforce(EventBus bus);
}
