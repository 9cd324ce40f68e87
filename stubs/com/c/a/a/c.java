package com.c.a.a;

/** Stand-in for the ping library's end-of-run report. */
public class c {
}
