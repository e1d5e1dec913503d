/*
 * Scans a listener class's own declared methods once, checks every @Subscribe and @Produce method
 * it finds, and stores the methods by event type in two static caches that are filled together.
 * findProducers and findSubscribers then wrap the cached methods with the given listener instance,
 * so each call returns new EventProducer and EventHandler objects bound to that instance. Methods
 * inherited from superclasses are not scanned.
 */
package com.velmetia;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the @Subscribe and @Produce methods declared on a listener's class. The scan is done once
 * per class and kept.
 */
final class AnnotationSubscriberFinder {

    /**
     * Keyed by listener class; each value maps an event type to that class's one producer method.
     */
    private static final Map<Class<?>, Map<Class<?>, Method>> PRODUCERS_CACHE =
            new ConcurrentHashMap<Class<?>, Map<Class<?>, Method>>();

    /**
     * Keyed by listener class; each value maps an event type to every subscriber method taking it,
     * and is empty when the class has none.
     */
    private static final Map<Class<?>, Map<Class<?>, Set<Method>>> SUBSCRIBERS_CACHE =
            new ConcurrentHashMap<Class<?>, Map<Class<?>, Set<Method>>>();

    private AnnotationSubscriberFinder() {
    }

    private static void loadAnnotatedMethods(Class<?> listenerClass) {
        Map<Class<?>, Set<Method>> subscriberMethods = new HashMap<Class<?>, Set<Method>>();
        Map<Class<?>, Method> producerMethods = new HashMap<Class<?>, Method>();

        // getDeclaredMethods returns methods of every visibility but only from this class, which
        // is why the public checks below can meet annotated private methods.
        for (Method method : listenerClass.getDeclaredMethods()) {
            // Bridge methods the compiler adds for generic overrides carry the annotation too.
            if (method.isBridge()) {
                continue;
            }
            // A method carrying both annotations is treated only as a subscriber, because this
            // branch is tried first; the @Produce checks never run for it.
            if (method.isAnnotationPresent(Subscribe.class)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                            + parameterTypes.length + " arguments.  Methods must require a single argument.");
                }
                // Non-public subscribers are rejected here even though EventHandler would make
                // them accessible.
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation on " + parameterTypes[0]
                            + " but is not 'public'.");
                }
                // Subscribers are grouped by their exact declared parameter type; the bus later
                // matches a posted event's whole hierarchy against these keys.
                Set<Method> methods = subscriberMethods.get(parameterTypes[0]);
                if (methods == null) {
                    methods = new HashSet<Method>();
                    subscriberMethods.put(parameterTypes[0], methods);
                }
                methods.add(method);
            } else if (method.isAnnotationPresent(Produce.class)) {
                if (method.getParameterTypes().length != 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Produce annotation but requires "
                            + method.getParameterTypes().length + " arguments.  Methods must require zero arguments.");
                }
                Class<?> eventType = method.getReturnType();
                // Void.TYPE is the primitive void, so a method returning the boxed Void passes
                // this check.
                if (eventType == Void.TYPE) {
                    throw new IllegalArgumentException("Method " + method + " has a return type of void.  Must declare a non-void type.");
                }
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Produce annotation on " + eventType
                            + " but is not 'public'.");
                }
                // This rejects two producers of one type within one class; one producer per type
                // across classes is enforced by EventBus.register.
                if (producerMethods.containsKey(eventType)) {
                    throw new IllegalArgumentException("Producer for type " + eventType + " has already been registered.");
                }
                producerMethods.put(eventType, method);
            }
        }

        // Both caches are written only after the loop, so a class whose scan throws is absent from
        // both and is scanned, and throws, again on the next lookup.
        PRODUCERS_CACHE.put(listenerClass, producerMethods);
        SUBSCRIBERS_CACHE.put(listenerClass, subscriberMethods);
    }

    static Map<Class<?>, EventProducer> findProducers(Object listener) {
        final Class<?> listenerClass = listener.getClass();
        Map<Class<?>, EventProducer> producersInMethod = new HashMap<Class<?>, EventProducer>();

        Map<Class<?>, Method> methods = PRODUCERS_CACHE.get(listenerClass);
        // Check then load: two threads doing a first lookup of one class may each scan it, and the
        // last complete maps put are the ones kept.
        if (methods == null) {
            loadAnnotatedMethods(listenerClass);
            // The cache is read again because loadAnnotatedMethods fills the caches instead of
            // returning the maps.
            methods = PRODUCERS_CACHE.get(listenerClass);
        }
        for (Map.Entry<Class<?>, Method> e : methods.entrySet()) {
            // Each call wraps the cached Method with this listener, so two instances of one class
            // get separate producers.
            producersInMethod.put(e.getKey(), new EventProducer(listener, e.getValue()));
        }
        return producersInMethod;
    }

    static Map<Class<?>, Set<EventHandler>> findSubscribers(Object listener) {
        Class<?> listenerClass = listener.getClass();
        Map<Class<?>, Set<EventHandler>> handlersInMethod = new HashMap<Class<?>, Set<EventHandler>>();

        Map<Class<?>, Set<Method>> methods = SUBSCRIBERS_CACHE.get(listenerClass);
        if (methods == null) {
            loadAnnotatedMethods(listenerClass);
            methods = SUBSCRIBERS_CACHE.get(listenerClass);
        }
        for (Map.Entry<Class<?>, Set<Method>> e : methods.entrySet()) {
            Set<EventHandler> handlers = new HashSet<EventHandler>();
            // A new handler set per event type keeps the cached Method sets from being shared with
            // the bus or changed by it.
            for (Method m : e.getValue()) {
                handlers.add(new EventHandler(listener, m));
            }
            handlersInMethod.put(e.getKey(), handlers);
        }
        return handlersInMethod;
    }
}
