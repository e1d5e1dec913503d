/*
 * Checks EventBus. Posted objects reach @Subscribe methods for their class and supertypes. A
 * @Produce value goes to subscribers of its type whichever side registers first. Events posted
 * inside a handler are queued, and misuse raises errors. It runs under Robolectric, whose test
 * thread is the main thread the bus requires of post.
 */
package com.velmetia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Listener {
        List<Object> got = new ArrayList<>();
        EventBus bus;
        /**
         * The value produce hands out: 7 by default, set to null in rules.
         */
        Integer produced = 7;

        @Subscribe public void onString(String s) {
            got.add("S" + s);
            if (s.equals("a")) bus.post("b"); // queued behind "a"
        }
        @Subscribe public void onChars(CharSequence c) { got.add("C" + c); }
        @Produce public Integer produce() { return produced; }
    }

    static class Ints {
        List<Integer> got = new ArrayList<>();
        @Subscribe public void onInt(Integer i) { got.add(i); }
    }

    /** By type and supertype, @Produce on either register, nested posts in order, unregister. */
    @Test
    public void deliversAndProduces() {
        EventBus bus = new EventBus();
        Ints early = new Ints();
        bus.register(early);
        Listener l = new Listener();
        l.bus = bus;
        bus.register(l);
        // Registering l, whose @Produce gives Integer, delivers 7 at once to the Ints registered
        // before it.
        assertEquals(List.of(7), early.got);
        bus.post("a");
        // Only membership is checked inside each pair, so the order between the String and
        // CharSequence handlers is open. All of a's deliveries must still come before b's.
        assertTrue(l.got.subList(0, 2).containsAll(List.of("Sa", "Ca")));
        assertTrue(l.got.subList(2, 4).containsAll(List.of("Sb", "Cb")));
        bus.unregister(l);
        bus.post("c");
        // Still 4, so c reached neither handler of the unregistered listener.
        assertEquals(4, l.got.size());
    }

    /** No subscriber, null produce, double register, second producer, stranger unregister, off-main post. */
    @Test
    public void rules() throws Exception {
        EventBus bus = new EventBus();
        // A Double has no subscriber; it is dropped without an error.
        bus.post(3.5);
        Listener l = new Listener();
        l.produced = null;
        Ints ints = new Ints();
        bus.register(ints);
        bus.register(l);
        // A producer returning null delivers nothing to the Ints subscriber.
        assertTrue(ints.got.isEmpty());
        try { bus.register(ints); fail(); } catch (IllegalArgumentException expected) { }
        // A second Listener brings a second @Produce for Integer, which the bus refuses.
        try { bus.register(new Listener()); fail(); } catch (IllegalArgumentException expected) { }
        // An Ints that was never registered cannot be unregistered.
        try { bus.unregister(new Ints()); fail(); } catch (IllegalArgumentException expected) { }

        Object[] thrown = {null};
        Thread t = new Thread(() -> {
            try { bus.post("x"); } catch (IllegalStateException e) { thrown[0] = e; }
        });
        t.start();
        t.join();
        assertNotNull(thrown[0]);   // the main-thread rule
    }
}
