/*
 * Represents a check-in outcome: success with scores, daily counts and time, or an error message.
 */
package com.velnoro.wysh.utils

sealed class CheckInResult {
    data class Success(
        val scoreEarned: Int,
        val newScore: Int,
        val todayCount: Int,
        val maxCount: Int,
        val checkinTime: String
    ) : CheckInResult()
    data class Error(val message: String) : CheckInResult()
}
