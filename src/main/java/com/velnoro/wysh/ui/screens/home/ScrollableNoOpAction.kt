package com.velnoro.wysh.ui.screens.home

/**
 * 占位操作
 */
private val ScrollableNoOpAction: () -> Unit = {}
