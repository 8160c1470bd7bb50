/*
 * Shows a message as an Android toast. Two of the helpers give the same short toast, and the third
 * gives a long one placed near the top, centred horizontally.
 */
package com.velnoro.wysh.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    fun showErrorToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showSuccessToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showTopToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).apply {
            // The offset of 200 pixels is measured down from the top edge.
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 200)
        }.show()
    }
}
