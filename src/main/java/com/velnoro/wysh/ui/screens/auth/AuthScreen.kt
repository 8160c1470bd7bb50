/*
 * Shows either the password or the mobile login screen, tracked in remembered local state. Each
 * screen gets a callback that sets the state to the other mode. The success and register callbacks
 * pass unchanged to whichever screen is shown.
 */
package com.velnoro.wysh.ui.screens.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun AuthScreen(
    onLoginSuccess: () -> Unit = {},
    onNavigateToRegister: () -> Unit = {}
) {
    // Starts on password login and survives recomposition, but resets when AuthScreen leaves the
    // composition.
    var currentScreen by remember { mutableStateOf(AuthScreenType.PASSWORD_LOGIN) }
    
    // A new AuthScreenType value needs its own branch here.
    when (currentScreen) {
        AuthScreenType.PASSWORD_LOGIN -> {
            LoginScreen(
                onLoginSuccess = onLoginSuccess,
                onNavigateToRegister = onNavigateToRegister,
                onNavigateToMobileLogin = {
                    currentScreen = AuthScreenType.MOBILE_LOGIN
                }
            )
        }
        AuthScreenType.MOBILE_LOGIN -> {
            MobileLoginScreen(
                onLoginSuccess = onLoginSuccess,
                onNavigateToRegister = onNavigateToRegister,
                onNavigateToPasswordLogin = {
                    currentScreen = AuthScreenType.PASSWORD_LOGIN
                }
            )
        }
    }
}
