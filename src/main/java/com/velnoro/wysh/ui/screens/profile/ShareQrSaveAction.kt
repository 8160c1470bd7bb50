/*
 * A callable click handler. If a QR bitmap is present, it starts the gallery save in the given
 * scope. Otherwise it shows an error toast at once.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import android.graphics.Bitmap
import com.velnoro.wysh.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareQrSaveAction(
    private val qrBitmap: Bitmap?,
    private val scope: CoroutineScope,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val bmp = qrBitmap
        if (bmp != null) {
            // The save runs asynchronously, so invoke returns before the toast appears.
            scope.launch {
                saveQrBitmapToGallery(context, bmp)
            }
        } else {
            ToastUtils.showErrorToast(context, "暂无二维码可保存")
        }
    }
}
