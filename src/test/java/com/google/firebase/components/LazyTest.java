/*
 * Checks that Lazy calls its factory only on the first get, passing the given container, and hands
 * back that same object afterwards.
 */
package com.google.firebase.components;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LazyTest {
    @Test
    public void createsTheValueOnceAndReturnsItEveryTime() {
        AtomicInteger made = new AtomicInteger();
        // An anonymous subclass with no overrides is enough, because the factory only compares it
        // by identity.
        ComponentContainer container = new ComponentContainer() {
        };
        Lazy<Object> provider = new Lazy<>(given -> {
            assertSame(container, given);
            made.incrementAndGet();
            return new Object();
        }, container);

        Object first = provider.get();

        assertSame(first, provider.get());
        // A count of 1 shows the second get read the cached instance instead of calling the
        // factory again.
        assertEquals(1, made.get());
    }
}
