package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Provider that runs the factory on the first get and returns that same value on every later get,
 * from any thread.
 */
final class Lazy<T> implements Provider<T> {
    // Marks that the value has not been created yet
    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = Lazy.UNINITIALIZED;
    private volatile Provider<T> provider;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.provider = () -> factory.create(container);
    }

    @Override
    public final T get() {
        Object result = instance;
        // Fast path: once the value is published, reads skip the lock; both fields are volatile so
        // the double check is valid.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock: another thread may have stored the value since the
                // unlocked read, and the factory must run only once.
                Object current = instance;
                if (current == UNINITIALIZED) {
                    current = provider.get();
                    instance = current;
                    // Dropping the provider after first use lets it be collected; it is never read
                    // again because instance no longer holds the marker.
                    provider = null;
                }
                return (T) current;
            }
        }
        return (T) result;
    }
}
