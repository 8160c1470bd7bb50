package com.velnoro.wysh.ui.screens.poverty

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.PovertyConfigData

// 表单各片段读写状态的访问函数
internal fun setShowMonthPicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setYearExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun tempYear(state: MutableState<Int>) = state.value
internal fun tempMonth(state: MutableState<Int>) = state.value
internal fun setMonthly(state: MutableState<String>, value: String) { state.value = value }
internal fun config(state: MutableState<PovertyConfigData?>) = state.value ?: PovertyConfigData()
internal fun getConfigState(state: MutableState<PovertyConfigData>) = state.value
internal fun realname(state: MutableState<String>) = state.value
internal fun setRealnameState(state: MutableState<String>, value: String) { state.value = value }
internal fun mobile(state: MutableState<String>) = state.value
internal fun guanqu(state: MutableState<String>) = state.value
internal fun zhiwu(state: MutableState<String>) = state.value
internal fun cardid(state: MutableState<String>) = state.value
internal fun address(state: MutableState<String>) = state.value
internal fun bankaddr(state: MutableState<String>) = state.value
internal fun bankno(state: MutableState<String>) = state.value
internal fun referrer(state: MutableState<String>) = state.value
internal fun referrerPhone(state: MutableState<String>) = state.value
internal fun monthly(state: MutableState<String>) = state.value
internal fun selectedDocumentUris(state: MutableState<List<Uri>>) = state.value
internal fun setSelectedDocumentUris(state: MutableState<List<Uri>>, value: List<Uri>) { state.value = value }
