/*
 * A singleton no-argument callback whose invoke does nothing when called.
 */
package com.velnoro.wysh.ui.screens.profile

internal object UserProfileHeaderAction : () -> Unit {
    override fun invoke() {
    }
}
