package com.google.firebase.components;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class qTest {
    @Test
    public void createsTheValueOnceAndReturnsItEveryTime() {
        AtomicInteger made = new AtomicInteger();
        b_2 container = new b_2() {
        };
        q<Object> provider = new q<>(given -> {
            assertSame(container, given);
            made.incrementAndGet();
            return new Object();
        }, container);

        Object first = provider.a();

        assertSame(first, provider.a());
        assertEquals(1, made.get());
    }
}
