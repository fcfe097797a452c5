/*
 * getBytes encodes a bitmap as PNG bytes, and getImage decodes such bytes back into a new Bitmap.
 */
package com.tallevex.tv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Turns bitmaps into PNG bytes for BitmapCache's table, and back. */
public class DbBitmapUtility {

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument 0 and keeps the whole
        // image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        // BitmapFactory returns null for bytes it cannot decode, so callers must expect null; a
        // null array throws on image.length.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
