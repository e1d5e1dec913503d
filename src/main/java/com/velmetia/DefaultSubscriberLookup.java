/*
 * The default SubscriberLookup: both lookups pass the listener straight to
 * AnnotationSubscriberFinder's static methods and return its maps.
 */
package com.velmetia;

import java.util.Map;
import java.util.Set;

final class DefaultSubscriberLookup implements SubscriberLookup {
    @Override
    public final Map<Class<?>, EventProducer> findProducers(Object listener) {
        return AnnotationSubscriberFinder.findProducers(listener);
    }

    @Override
    public final Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener) {
        return AnnotationSubscriberFinder.findSubscribers(listener);
    }
}
