/*
 * Binds one listener instance to one reflected method and invokes it with an event. Equality and
 * the hash computed up front use the method and the target's identity, which lets EventBus find a
 * registration in its sets through a newly made wrapper. The valid flag only goes one way: after
 * invalidate, handleEvent refuses to call the method.
 */
package com.velmetia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One @Subscribe method on one registered listener. Stays valid until the listener is
 * unregistered, so events still queued for it are dropped after that.
 */
class EventHandler {
    private final Object target;
    private final Method method;
    private final int hashCode;
    private boolean valid = true;

    EventHandler(Object target, Method method) {
        this.target = target;
        this.method = method;
        // The method is made accessible once here, so each invoke skips the access check.
        method.setAccessible(true);
        // identityHashCode keeps the hash consistent with equals, which compares targets with ==,
        // and the value is fixed when the handler is built.
        hashCode = (31 + method.hashCode()) * 31 + System.identityHashCode(target);
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    public void handleEvent(Object event) throws InvocationTargetException {
        if (!valid) {
            throw new IllegalStateException(toString() + " has been invalidated and can no longer handle events.");
        }
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // Errors from the subscriber are rethrown unwrapped; other exceptions stay wrapped for
            // EventBus to report.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return "[EventHandler " + method + "]";
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventHandler other = (EventHandler) obj;
        // The same method on the same listener instance, not on an equal one.
        return method.equals(other.method) && target == other.target;
    }
}
