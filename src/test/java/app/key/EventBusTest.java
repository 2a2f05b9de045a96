/*
 * Exercises the shared EventBus singleton. Subscribers are plain objects whose public onEvent
 * methods are matched by parameter class. A post must reach each matching method once, registering
 * the same object twice must not double delivery, and unregistering an object drops all of its
 * handlers.
 */
package app.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    static final class Other {
    }

    @Test
    public void postReachesEachSubscriberOfThatClassUntilUnregistered() {
        final List<String> seen = new ArrayList<>();
        Object first = new Object() {
            public void onEvent(String event) {
                seen.add("first:" + event);
            }
        };
        Object second = new Object() {
            public void onEvent(String event) {
                seen.add("second:" + event);
            }

            public void onEvent(Other event) {
                seen.add("second:other");
            }
        };
        EventBus bus = EventBus.getInstance();
        bus.register(first);
        // The second register of the same object must be absorbed: the expected list below holds
        // "first:a" only once.
        bus.register(first);
        bus.register(second);
        assertTrue(bus.hasSubscriber(String.class) && bus.hasSubscriber(Other.class));

        bus.post("a");
        bus.post(new Other());
        // An Integer has no onEvent method in either subscriber, so this post must add nothing to
        // seen.
        bus.post(1);
        assertEquals(List.of("first:a", "second:a", "second:other"), seen);

        bus.unregister(first);
        bus.post("b");
        // After first is gone, "b" reaches only second, so exactly one entry is appended at index
        // 3.
        assertEquals("second:b", seen.get(3));
        assertEquals(4, seen.size());

        bus.unregister(second);
        assertFalse(bus.hasSubscriber(String.class) || bus.hasSubscriber(Other.class));
    }
}
