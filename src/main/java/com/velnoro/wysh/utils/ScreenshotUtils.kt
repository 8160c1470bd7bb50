/*
 * Saves a bitmap as a PNG in the shared images collection through MediaStore. It inserts an entry
 * with a name and MIME type, opens an output stream on the returned URI and writes the compressed
 * bitmap into it. If writing throws, it deletes that entry again.
 */
package com.velnoro.wysh.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

/**
 * 图片保存到系统相册（MediaStore，Pictures 目录）
 */
object ScreenshotUtils {
    private const val TAG = "ScreenshotUtils"

    /** 保存成功返回 true */
    fun saveImageToGallery(context: Context, bitmap: Bitmap): Boolean {
        val values = ContentValues().apply {
            // The millisecond clock keeps names apart between saves, for example wysh_1234567.png.
            put(MediaStore.Images.Media.DISPLAY_NAME, "wysh_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH exists only from Android 10 (API 29), so older versions get no folder
            // hint here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        // A null URI means no entry was created, so the method returns false with nothing to
        // remove.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            // The result is false when the stream is null or compress reports failure; use closes
            // the stream in every case.
            resolver.openOutputStream(uri).use { out -> out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        } catch (e: Exception) {
            Log.e(TAG, "❌ 保存图片失败: ${e.message}")
            // Removes the entry that insert created, so a save that threw leaves no empty image
            // behind.
            resolver.delete(uri, null, null)
            false
        }
    }
}
