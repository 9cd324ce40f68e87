package com.google.a;

/** Stand-in name for zxing's BarcodeFormat: the formats the code names. */
public enum a_2 {
    QR_CODE, DATA_MATRIX
}
