/*
 * Turns a text into a square QR code bitmap: ZXing encodes it into a bit matrix of the requested
 * size, and each set cell becomes a black pixel while every other cell becomes white.
 */
package com.velnoro.wysh.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * 生成 size×size 的黑白二维码图片
 */
fun generateQrBitmap(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // The flat array is row-major, so index it maps to column it % size and row it / size. For
    // example, with size 200, index 401 is x 1, y 2.
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, size, 0, 0, size, size) }
}
