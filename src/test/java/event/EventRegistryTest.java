/*
 * Pins down EventRegistry lookups: a registration matches when the queried event is its event
 * class or a subclass and its target is the queried target or a subclass. Listeners come out
 * grouped by key, and distinctTargets drops repeats.
 */
package event;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import handler.EventHandler;

public class EventRegistryTest {
    private final EventHandler first = new EventHandler() {};
    private final EventHandler second = new EventHandler() {};
    private final EventHandler third = new EventHandler() {};

    @Test
    public void listenersComeInKeyThenRegistrationOrderUntilTheKeysAreReordered() {
        EventRegistry registry = new EventRegistry();
        registry.register("b", first, Object.class, String.class);
        registry.register("a", second, Object.class, String.class);
        registry.register("b", third, Object.class, String.class);
        // Key "b" was registered first, so both of its listeners come before the one under "a",
        // each group in registration order.
        assertEquals(Arrays.asList(first, third, second), registry.collectListeners(Integer.class, String.class));

        registry.reorderKeys(Arrays.asList("a"));
        // Only "a" is named, yet it moves to the front while "b" keeps its listeners' order behind
        // it.
        assertEquals(Arrays.asList(second, first, third), registry.collectListeners(Integer.class, String.class));
    }

    @Test
    public void aSubclassEventMatchesAndEachTargetIsListedOnce() {
        EventRegistry registry = new EventRegistry();
        registry.register("a", first, Number.class, String.class);
        registry.register("a", second, Number.class, Integer.class);
        registry.register("b", third, Number.class, String.class);
        registry.register("b", third, Integer.class, Object.class);
        assertEquals(Arrays.asList(first, third), registry.collectListeners(Integer.class, CharSequence.class));
        // Every registration matches Integer; String comes from two of them but is listed once, in
        // first-seen order.
        assertEquals(Arrays.asList(String.class, Integer.class, Object.class), registry.distinctTargets(Integer.class, Object.class));
        assertEquals(Arrays.asList(String.class, Integer.class), registry.distinctTargets(Long.class, Object.class));
    }
}
