/*
 * Builds a remembered confirm callback for the notification dialog that closes it, applies the
 * pending action to the setting that notificationDialogType names, and toasts the result; both
 * states are read at click time.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velnoro.wysh.utils.ToastUtils

/**
 * 创建通知确认处理函数
 */
@Composable
internal fun createNotificationConfirmHandler(
    context: Context,
    showNotificationDialog: MutableState<Boolean>,
    notificationDialogType: MutableState<String>,
    notificationDialogAction: MutableState<String>,
    pushNotificationEnabled: MutableState<Boolean>,
    systemMessageEnabled: MutableState<Boolean>,
): () -> Unit {
    return remember {
        {
            showNotificationDialog.value = false

            // Any type other than the two handled strings changes nothing and shows no toast.
            when (notificationDialogType.value) {
                "推送通知" -> {
                    // Only the exact action "开启" enables; every other action, including an empty
                    // one, disables.
                    pushNotificationEnabled.value =
                        notificationDialogAction.value == "开启"
                    ToastUtils.showSuccessToast(context, "推送通知已${notificationDialogAction.value}")
                }
                "系统消息" -> {
                    systemMessageEnabled.value =
                        notificationDialogAction.value == "开启"
                    ToastUtils.showSuccessToast(context, "系统消息已${notificationDialogAction.value}")
                }
            }
        }
    }
}
