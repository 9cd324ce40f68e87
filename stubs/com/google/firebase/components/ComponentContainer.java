package com.google.firebase.components;

/** Stand-in for the container that component factories make their values from. */
public interface ComponentContainer {
}
