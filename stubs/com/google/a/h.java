package com.google.a;

/** Stand-in name for zxing's WriterException. */
public class h extends Exception {
    public h(Throwable cause) {
        super(cause);
    }
}
