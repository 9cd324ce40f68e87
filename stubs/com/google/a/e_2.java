package com.google.a;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.Map;

/** Stand-in name for zxing's MultiFormatWriter; hands on to zxing core. */
public class e_2 {
    public com.google.a.b.b_2 a(String contents, a_2 format, int width, int height, Map<EncodeHintType, ?> hints) throws h {
        try {
            return new com.google.a.b.b_2(new MultiFormatWriter().encode(contents, BarcodeFormat.valueOf(format.name()), width, height, hints));
        } catch (WriterException e) {
            throw new h(e);
        }
    }
}
