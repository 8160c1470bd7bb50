/*
 * Waits 800 milliseconds, then ends the process with exit status 0.
 */
package com.velnoro.wysh.ui.screens.profile

import kotlinx.coroutines.delay

private suspend fun exitAppAfterDelay() {
    delay(800)
    System.exit(0)
}
