/*
 * A ThreadEnforcer that allows every thread, because enforce does nothing.
 */
package com.velmetia;

final class AnyThreadEnforcer implements ThreadEnforcer {
    @Override
    public final void enforce(EventBus bus) {
    }
}
