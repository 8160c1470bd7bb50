/*
 * Represents a logout outcome as success or error, each carrying only a message.
 */
package com.velnoro.wysh.utils

sealed class LogoutResult {
    data class Success(val message: String) : LogoutResult()
    data class Error(val message: String) : LogoutResult()
}
