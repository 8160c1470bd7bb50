/*
 * Halves an Int by integer division, truncating toward zero: 7 gives 3.
 */
package com.velnoro.wysh.ui.screens.checkin

/**
 * 减半值计算
 */
internal object HalveValue : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return value / 2
    }
}
