/*
 * Renders the list's month header by passing its year-month text to PublicHeader; the lazy item
 * scope goes unused.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class PovertyPublicMonthHeaderItem(
    private val yearMonth: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PublicHeader(yearMonth)
    }
}
