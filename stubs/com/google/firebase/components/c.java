package com.google.firebase.components;

/** Stand-in for a component factory: makes its value from the container. */
public interface c<T> {
    T a(b_2 container);
}
