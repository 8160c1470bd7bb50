/*
 * Saves a bitmap to the device gallery through ScreenshotUtils and turns its boolean result into a
 * success or error toast.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import android.graphics.Bitmap
import com.velnoro.wysh.utils.ScreenshotUtils
import com.velnoro.wysh.utils.ToastUtils

internal suspend fun saveQrBitmapToGallery(context: Context, bmp: Bitmap) {
    val saved = ScreenshotUtils.saveImageToGallery(context, bmp)
    if (saved) {
        ToastUtils.showSuccessToast(context, "已保存到相册")
    } else {
        ToastUtils.showErrorToast(context, "保存失败")
    }
}
