package com.velnoro.wysh.ui.screens.poverty

/**
 * 空操作回调
 */
private val NO_OP: () -> Unit = {}
