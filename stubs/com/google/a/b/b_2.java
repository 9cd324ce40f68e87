package com.google.a.b;

import com.google.zxing.common.BitMatrix;

/** Stand-in name for zxing's BitMatrix; hands on to zxing core. */
public class b_2 {
    private final BitMatrix matrix;

    public b_2(BitMatrix matrix) {
        this.matrix = matrix;
    }

    /** Whether the module at x, y is set. */
    public boolean a(int x, int y) {
        return matrix.get(x, y);
    }

    /** Width. */
    public int b() {
        return matrix.getWidth();
    }

    /** Height. */
    public int c() {
        return matrix.getHeight();
    }
}
