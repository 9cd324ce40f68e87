package com.google.firebase.components;

/** Stand-in for a component factory: makes its value from the container. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
