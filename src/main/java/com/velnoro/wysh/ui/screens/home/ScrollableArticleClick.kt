package com.velnoro.wysh.ui.screens.home

import com.velnoro.wysh.data.model.ArticleItem

/**
 * 文章卡片点击（空操作）
 */
internal val ScrollableArticleClick: (ArticleItem) -> Unit = {
}
