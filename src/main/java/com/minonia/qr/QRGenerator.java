/*
 * Renders text as a QR code bitmap with ZXing, copying each cell of the encoded matrix to a black
 * or white pixel of the same coordinates.
 */
package com.minonia.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRGenerator {

    public static Bitmap generateBitmap(String text, int width, int height) {
        // Stays null when encoding throws WriterException, so callers must handle a null return.
        Bitmap bmp = null;
        try {
            BitMatrix result = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Bounds come from the caller's width and height, the same size requested from encode,
            // so every get stays inside the matrix.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (WriterException ex) {
            // do nothing
        }

        return bmp;
    }
}
