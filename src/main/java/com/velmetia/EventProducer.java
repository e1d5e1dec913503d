/*
 * Wraps one reflected no-argument method and the object it belongs to, so the method can be called
 * later to get a value. The valid flag only ever goes from true to false, and after that every
 * call fails. Equality and hashing use the method plus the identity of the target, so wrappers
 * around two equal but distinct objects stay apart.
 */
package com.velmetia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One @Produce method on one registered listener. Its return value is handed to each subscriber
 * of that type when either side registers.
 */
class EventProducer {
    final Object target;
    private final Method method;
    private final int hashCode;
    private boolean valid = true;

    EventProducer(Object target, Method method) {
        this.target = target;
        this.method = method;
        method.setAccessible(true);
        // Computed once, since both inputs are final; identityHashCode matches the == test on
        // target in equals.
        hashCode = (31 + method.hashCode()) * 31 + System.identityHashCode(target);
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }

    public Object produceEvent() throws InvocationTargetException {
        if (!valid) {
            throw new IllegalStateException(toString() + " has been invalidated and can no longer produce events.");
        }
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // An Error thrown inside the method propagates unwrapped; any other failure stays
            // wrapped in the InvocationTargetException for the caller.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        return "[EventProducer " + method + "]";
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
        EventProducer other = (EventProducer) obj;
        return method.equals(other.method) && target == other.target;
    }
}
