/*
 * register finds a listener's producers and subscribers through SubscriberLookup, records them in
 * producersByType and handlersByType, and right away feeds producer values to matching handlers.
 * unregister invalidates and removes those same entries. post queues one PendingPost for each
 * matching handler on the calling thread and drains that queue on the same thread. Wrappers
 * compare by method and listener identity, which is how unregister finds what register added.
 * Exceptions from subscribers or producers reach the caller of register or post as
 * RuntimeException.
 */
package com.velmetia;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers posted events to the @Subscribe methods of registered listeners, by the event's class
 * and every supertype and interface of it. A listener's @Produce method answers each subscriber of
 * its type as soon as both are registered. Every call first passes the bus's ThreadEnforcer (the
 * main thread by default).
 */
public class EventBus {
    public static final String DEFAULT_IDENTIFIER = "default";

    /**
     * Sets are CopyOnWriteArraySet, so loops in post and register iterate over a snapshot that a
     * subscriber registering or unregistering during delivery cannot disturb.
     */
    private final ConcurrentMap<Class<?>, Set<EventHandler>> handlersByType =
            new ConcurrentHashMap<Class<?>, Set<EventHandler>>();

    /**
     * Holds at most one producer per event type across the whole bus; register throws on a second
     * one.
     */
    private final ConcurrentMap<Class<?>, EventProducer> producersByType =
            new ConcurrentHashMap<Class<?>, EventProducer>();

    private final String identifier;

    private final ThreadEnforcer enforcer;

    private final SubscriberLookup lookup;

    /**
     * Events posted on a thread wait here until the outermost post on that thread delivers them,
     * so a post from inside a subscriber runs after the current event, in order.
     */
    private final ThreadLocal<ConcurrentLinkedQueue<PendingPost>> eventsToDispatch = new EventQueueThreadLocal(this);

    /**
     * True while this thread is inside dispatchQueuedEvents; it keeps a nested post from starting
     * a second drain loop.
     */
    private final ThreadLocal<Boolean> isDispatching = new DispatchingThreadLocal(this);

    /**
     * Maps a posted class to itself plus all its superclasses and interfaces, computed on the
     * first post of that class.
     */
    private final Map<Class<?>, Set<Class<?>>> flattenHierarchyCache =
            new ConcurrentHashMap<Class<?>, Set<Class<?>>>();

    public EventBus() {
        this(ThreadEnforcer.MAIN);
    }

    public EventBus(ThreadEnforcer enforcer) {
        this(enforcer, DEFAULT_IDENTIFIER);
    }

    public EventBus(ThreadEnforcer enforcer, String identifier) {
        this.enforcer = enforcer;
        this.identifier = identifier;
        // The lookup is always the default, because no constructor accepts another.
        this.lookup = SubscriberLookup.DEFAULT;
    }

    @Override
    public String toString() {
        return "[EventBus \"" + identifier + "\"]";
    }

    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        // The enforcer runs after the null check, so a null argument fails with
        // NullPointerException on any thread.
        enforcer.enforce(this);

        Map<Class<?>, EventProducer> foundProducers = lookup.findProducers(object);
        for (Class<?> type : foundProducers.keySet()) {
            final EventProducer producer = foundProducers.get(type);
            // putIfAbsent claims the type atomically; a producer already present from any
            // listener, including this same object registered before, makes register throw.
            EventProducer previousProducer = producersByType.putIfAbsent(type, producer);
            if (previousProducer != null) {
                throw new IllegalArgumentException("Producer method for type " + type
                        + " found on type " + producer.target.getClass()
                        + ", but already registered by type " + previousProducer.target.getClass() + ".");
            }
            // Subscribers registered earlier for this type get the new producer's value now,
            // before this object's own subscribers are added.
            Set<EventHandler> handlers = handlersByType.get(type);
            if (handlers != null && !handlers.isEmpty()) {
                for (EventHandler handler : handlers) {
                    dispatchProducerResultToHandler(handler, producer);
                }
            }
        }

        Map<Class<?>, Set<EventHandler>> foundHandlersMap = lookup.findSubscribers(object);
        for (Class<?> type : foundHandlersMap.keySet()) {
            Set<EventHandler> handlers = handlersByType.get(type);
            if (handlers == null) {
                Set<EventHandler> handlersCreation = new CopyOnWriteArraySet<EventHandler>();
                // If another thread created the set first, putIfAbsent returns that set and it is
                // used instead of ours.
                handlers = handlersByType.putIfAbsent(type, handlersCreation);
                if (handlers == null) {
                    handlers = handlersCreation;
                }
            }
            final Set<EventHandler> foundHandlers = foundHandlersMap.get(type);
            // addAll returns false only when every handler was already present, and since equality
            // is by method and listener identity, that means this exact object is registered
            // already.
            if (!handlers.addAll(foundHandlers)) {
                throw new IllegalArgumentException("Object already registered.");
            }
        }

        // Runs after all subscribers are added, so this object's handlers also receive values from
        // its own producers and from producers registered earlier.
        for (Map.Entry<Class<?>, Set<EventHandler>> entry : foundHandlersMap.entrySet()) {
            EventProducer producer = producersByType.get(entry.getKey());
            if (producer != null && producer.isValid()) {
                for (EventHandler foundHandler : entry.getValue()) {
                    // Checked again inside the loop, because a subscriber called during this
                    // delivery may unregister the producer's listener, which invalidates the
                    // producer.
                    if (!producer.isValid()) {
                        break;
                    }
                    if (foundHandler.isValid()) {
                        dispatchProducerResultToHandler(foundHandler, producer);
                    }
                }
            }
        }
    }

    private void dispatchProducerResultToHandler(EventHandler handler, EventProducer producer) {
        Object event = null;
        try {
            // produceEvent is called once per receiving handler, so each handler gets the value of
            // a separate call.
            event = producer.produceEvent();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Producer " + producer + " threw an exception.", e.getCause());
        }
        // A producer with nothing to hand out yet returns null, and nobody is called.
        if (event == null) {
            return;
        }
        // Delivered directly rather than through the thread's queue, so it runs even while a post
        // is being drained on this thread.
        dispatch(event, handler);
    }

    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }
        enforcer.enforce(this);

        Map<Class<?>, EventProducer> producersInListener = lookup.findProducers(object);
        for (Map.Entry<Class<?>, EventProducer> entry : producersInListener.entrySet()) {
            final Class<?> key = entry.getKey();
            EventProducer producer = producersByType.get(key);
            EventProducer value = entry.getValue();

            // A producer found on this object must be the very one registered for its type,
            // otherwise unregister throws.
            if (value == null || !value.equals(producer)) {
                throw new IllegalArgumentException("Missing event producer for an annotated method. Is "
                        + object.getClass() + " registered?");
            }
            // Invalidation stops this producer from answering further handlers in a register loop
            // that is still running.
            producersByType.remove(key).invalidate();
        }

        Map<Class<?>, Set<EventHandler>> handlersInListener = lookup.findSubscribers(object);
        for (Map.Entry<Class<?>, Set<EventHandler>> entry : handlersInListener.entrySet()) {
            Set<EventHandler> currentHandlers = handlersByType.get(entry.getKey());
            Set<EventHandler> eventMethodsInListener = entry.getValue();

            // containsAll relies on EventHandler equality by method and listener identity, so a
            // different instance of the same class fails this check.
            if (currentHandlers == null || !currentHandlers.containsAll(eventMethodsInListener)) {
                throw new IllegalArgumentException("Missing event handler for an annotated method. Is "
                        + object.getClass() + " registered?");
            }

            for (EventHandler handler : currentHandlers) {
                if (eventMethodsInListener.contains(handler)) {
                    // The bus's own instances are invalidated, not the new copies from the lookup,
                    // because only the registered instances are referenced by queued PendingPosts.
                    handler.invalidate();
                }
            }
            // Removal leaves an empty set under the type instead of deleting the key, and post
            // skips empty sets.
            currentHandlers.removeAll(eventMethodsInListener);
        }
    }

    public void post(Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        enforcer.enforce(this);

        // For example, posting an ArrayList reaches the handlers for ArrayList, AbstractList,
        // List, Collection, Object and every other type in its hierarchy.
        Set<Class<?>> dispatchTypes = flattenHierarchy(event.getClass());
        for (Class<?> eventType : dispatchTypes) {
            Set<EventHandler> wrappers = handlersByType.get(eventType);
            if (wrappers != null && !wrappers.isEmpty()) {
                for (EventHandler wrapper : wrappers) {
                    // All matching handlers are queued before any of them runs, so a handler
                    // registered by a subscriber during this delivery is not called for this
                    // event.
                    eventsToDispatch.get().offer(new PendingPost(event, wrapper));
                }
            }
        }

        // If a subscriber threw during an earlier drain on this thread, the posts still queued
        // from then are delivered by this call.
        dispatchQueuedEvents();
    }

    private void dispatchQueuedEvents() {
        // A post made from inside a subscriber only queues; the outer loop delivers it.
        if (isDispatching.get()) {
            return;
        }
        isDispatching.set(true);
        try {
            while (true) {
                PendingPost pendingPost = eventsToDispatch.get().poll();
                if (pendingPost == null) {
                    break;
                }
                // Handlers unregistered after their event was queued are skipped here, rather than
                // throwing in handleEvent.
                if (pendingPost.handler.isValid()) {
                    dispatch(pendingPost.event, pendingPost.handler);
                }
            }
        } finally {
            // Reset in finally, so that an exception from a subscriber does not leave the thread
            // only queuing and never delivering.
            isDispatching.set(false);
        }
    }

    private void dispatch(Object event, EventHandler wrapper) {
        try {
            wrapper.handleEvent(event);
        } catch (InvocationTargetException e) {
            // The wrapper is unwrapped so the cause is the subscriber's own exception; Errors
            // never get here, because EventHandler rethrows them as they are.
            throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to handler " + wrapper, e.getCause());
        }
    }

    private Set<Class<?>> flattenHierarchy(Class<?> concreteClass) {
        Set<Class<?>> classes = flattenHierarchyCache.get(concreteClass);
        if (classes == null) {
            classes = new HashSet<Class<?>>();
            // Breadth-first walk; a type reached twice, such as an interface implemented at two
            // levels, appears once in the set but may be expanded again.
            LinkedList<Class<?>> parents = new LinkedList<Class<?>>();
            parents.add(concreteClass);
            while (!parents.isEmpty()) {
                Class<?> clazz = parents.remove(0);
                classes.add(clazz);
                Class<?> parent = clazz.getSuperclass();
                if (parent != null) {
                    parents.add(parent);
                }
                for (Class<?> anInterface : clazz.getInterfaces()) {
                    parents.add(anInterface);
                }
            }
            // Two threads that both miss the cache compute the same set, and the last put stays.
            flattenHierarchyCache.put(concreteClass, classes);
        }
        return classes;
    }

    /**
     * An event waiting in a thread's queue together with the handler it goes to.
     */
    static class PendingPost {
        final Object event;
        final EventHandler handler;

        PendingPost(Object event, EventHandler handler) {
            this.event = event;
            this.handler = handler;
        }
    }
}
