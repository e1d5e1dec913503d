/*
 * Gives each thread its own ConcurrentLinkedQueue of EventBus.PendingPost items, created on that
 * thread's first get. It also keeps a reference to the EventBus it belongs to.
 */
package com.velmetia;

import java.util.concurrent.ConcurrentLinkedQueue;

class EventQueueThreadLocal extends ThreadLocal<ConcurrentLinkedQueue<EventBus.PendingPost>> {
    final EventBus bus;


    protected ConcurrentLinkedQueue<EventBus.PendingPost> createQueue() {
        return new ConcurrentLinkedQueue<EventBus.PendingPost>();
    }

    @Override
    protected ConcurrentLinkedQueue<EventBus.PendingPost> initialValue() {
        return createQueue();
    }

    EventQueueThreadLocal(EventBus bus) {
        this.bus = bus;
    }
}
