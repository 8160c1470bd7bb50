/*
 * Lists the two login modes that AuthScreen switches between.
 */
package com.velnoro.wysh.ui.screens.auth

enum class AuthScreenType {
    PASSWORD_LOGIN,
    MOBILE_LOGIN
}
