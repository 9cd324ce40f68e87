package com.google.firebase.inject;

/** Stand-in for a provider of a value. */
public interface Provider<T> {
    T get();
}
