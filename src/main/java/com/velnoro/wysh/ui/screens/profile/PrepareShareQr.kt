/*
 * Fills the share sheet's state before the sheet opens. If no share URL is cached, it forces a
 * calendar refresh to get one. It then builds a QR bitmap for the URL, or for a fixed download
 * link if there is still no URL. The bitmap is stored both as a Compose image and as a raw bitmap.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.velnoro.wysh.utils.CalendarResult
import com.velnoro.wysh.utils.CheckInManager
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.generateQrBitmap

internal suspend fun prepareShareQr(
    context: Context,
    shareUrl: MutableState<String?>,
    shareMessage: MutableState<String?>,
    qrImage: MutableState<ImageBitmap?>,
    qrBitmap: MutableState<Bitmap?>,
    showShareSheet: MutableState<Boolean>
) {
    var url = shareUrl.value
    if (url.isNullOrBlank()) {
        when (val result = CheckInManager.forceRefreshCalendarData(context)) {
            is CalendarResult.Success -> {
                shareUrl.value = result.shareUrl
                shareMessage.value = result.shareMessage
            }

            is CalendarResult.Error -> Unit
        }
    }

    url = shareUrl.value ?: "http://app.example/download.php"
    try {
        val bitmap = generateQrBitmap(url, 800)
        qrImage.value = bitmap.asImageBitmap()
        qrBitmap.value = bitmap
        // The sheet flag is set last, so the sheet only opens once both image holders are filled.
        showShareSheet.value = true
    } catch (e: Exception) {
        ToastUtils.showErrorToast(context, "二维码生成失败")
    }
}
