package com.velnoro.wysh.ui.screens.home

/**
 * 占位操作
 */
internal val ScrollableNoOpAction: () -> Unit = {}
