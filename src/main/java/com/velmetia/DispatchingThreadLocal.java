/*
 * A per-thread Boolean flag bound to one EventBus; every thread sees false until it sets it.
 */
package com.velmetia;

class DispatchingThreadLocal extends ThreadLocal<Boolean> {
    final EventBus bus;

    protected Boolean createFlag() {
        return false;
    }

    @Override
    protected Boolean initialValue() {
        return createFlag();
    }

    DispatchingThreadLocal(EventBus bus) {
        this.bus = bus;
    }

}
