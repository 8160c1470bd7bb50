/*
 * Serves as a text-change callback that stores each input, run through limitByMax, into the shared
 * realname state.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.PovertyConfigData

/**
 * 帮扶申请：实名输入（按最大长度限制）。
 */
private class RealnameLimitHandler(
    private val config: MutableState<PovertyConfigData>,
    private val realname: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Reads realnameMax on every call, so a config change applies to the next input.
        realname.value = limitByMax(input, config.value.realnameMax)
    }
}
