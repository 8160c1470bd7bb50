/*
 * When this composable leaves composition, reloads the nickname and the phone and email binding
 * status into the given states.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState

/**
 * 页面销毁时的清理效果
 */
@Composable
internal fun setupDisposeEffect(
    context: Context,
    currentNickname: MutableState<String>,
    currentPhone: MutableState<String>,
    currentEmail: MutableState<String>,
) {
    // The Unit key means the effect starts once, and its cleanup runs only on disposal, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose {
            // 页面销毁时刷新数据
            currentNickname.value = getDisplayName(context)
            currentPhone.value = getPhoneBindingStatus(context)
            currentEmail.value = getEmailBindingStatus(context)
        }
    }
}
