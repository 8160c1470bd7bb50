/*
 * Click action for a manual version check, usable wherever a plain no-argument callback is
 * expected.
 */
package com.velnoro.wysh.ui.screens.profile

import android.content.Context
import com.velnoro.wysh.MainActivity
import com.velnoro.wysh.utils.VersionUpdateManager

internal class CheckVersionUpdate(
    private val context: Context,
    private val versionUpdateManager: VersionUpdateManager,
) : () -> Unit {
    override fun invoke() {
        // A MainActivity context runs its own manual check, and any other context falls back to
        // the update manager with true.
        if (context is MainActivity) {
            context.checkVersionUpdateManually()
        } else {
            versionUpdateManager.checkForUpdate(true)
        }
    }
}
