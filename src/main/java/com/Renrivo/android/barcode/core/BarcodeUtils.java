package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws barcodes with zxing.
 */
public class BarcodeUtils {

    /**
     * The text as a black on white QR code of the given size, or null when it can't be encoded.
     */
    public static Bitmap createQRCode(String _text, int _width, int _height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, _width, _height);
            int[] pixels = new int[_width * _height];
            for (int y = 0; y < _height; y++) {
                for (int x = 0; x < _width; x++) {
                    pixels[y * _width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, _width, _height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Logger.e("QR-Code konnte nicht erstellt werden.", e);
            return null;
        }
    }
}
