package com.velmetia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Listener {
        final List<Object> got = new ArrayList<Object>();
        EventBus bus;
        Integer produced = 7;

        @Subscribe public void onString(String s) {
            got.add("S:" + s);
            if (s.equals("outer")) bus.post("inner"); // queued, delivered after this event
        }
        @Subscribe public void onChars(CharSequence c) { got.add("C:" + c); }
        @Produce public Integer produce() { return produced; }
    }

    static class IntListener {
        final List<Integer> got = new ArrayList<Integer>();
        @Subscribe public void onInt(Integer i) { got.add(i); }
    }

    /** J28: @Subscribe by type and supertype, @Produce on register, nested posts in order, unregister. */
    @Test
    public void postsToSubscribersAndProducerAnswersOnRegister() {
        EventBus bus = new EventBus();
        IntListener ints = new IntListener();
        bus.register(ints);
        Listener l = new Listener();
        l.bus = bus;
        bus.register(l);
        assertEquals(List.of(7), ints.got);               // the producer answered the earlier subscriber
        IntListener late = new IntListener();
        bus.register(late);
        assertEquals(List.of(7), late.got);               // and the later one

        bus.post("outer");
        assertEquals(4, l.got.size());
        assertTrue(l.got.subList(0, 2).containsAll(List.of("S:outer", "C:outer")));
        assertTrue(l.got.subList(2, 4).containsAll(List.of("S:inner", "C:inner")));

        bus.unregister(l);
        bus.post("after");
        assertEquals(4, l.got.size());
    }

    /** Error paths: no subscriber, registering twice, unregistering a stranger, two producers, null produce, thread rules. */
    @Test
    public void rulesAndErrors() throws Exception {
        final EventBus bus = new EventBus();
        bus.post(3.5);                                     // nobody listens: nothing happens
        Listener l = new Listener();
        l.produced = null;
        IntListener ints = new IntListener();
        bus.register(ints);
        bus.register(l);
        assertTrue(ints.got.isEmpty());                   // a null produce calls nobody
        try { bus.register(ints); fail(); } catch (IllegalArgumentException expected) { }
        try { bus.register(new Listener()); fail(); } catch (IllegalArgumentException expected) { }
        try { bus.unregister(new IntListener()); fail(); } catch (IllegalArgumentException expected) { }

        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        final EventBus anyBus = new EventBus(ThreadEnforcer.ANY);
        final IntListener anyInts = new IntListener();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try { bus.post("x"); } catch (Throwable e) { thrown.set(e); }
                anyBus.register(anyInts);
                anyBus.post(5);
            }
        });
        t.start();
        t.join();
        assertTrue(thrown.get() instanceof IllegalStateException);
        assertEquals(List.of(5), anyInts.got);
    }
}
