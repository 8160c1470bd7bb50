/*
 * Builds a remembered click callback that passes item to onItemClick and does nothing when
 * onItemClick is null.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * 创建设置项点击处理函数
 */
@Composable
internal fun createItemClickHandler(
    onItemClick: ((SettingsItem) -> Unit)?,
    item: SettingsItem,
): () -> Unit {
    return remember {
        { onItemClick?.invoke(item) }
    }
}
