package com.google.firebase.c;

/** Stand-in for a provider of a value. */
public interface a_2<T> {
    T a();
}
