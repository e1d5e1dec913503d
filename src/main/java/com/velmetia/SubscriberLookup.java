/*
 * Maps a listener's handler sets and producers by event class; DEFAULT uses the annotation-based
 * finder.
 */
package com.velmetia;

import java.util.Map;
import java.util.Set;

interface SubscriberLookup {
    SubscriberLookup DEFAULT = new DefaultSubscriberLookup();

    Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener);

    Map<Class<?>, EventProducer> findProducers(Object listener);
}
