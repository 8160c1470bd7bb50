package com.velnoro.wysh.utils

/**
 * 看广告加积分的结果
 */
sealed class AddScoreResult {
    data class Success(val scoreAdded: Int, val newTotalScore: Int) : AddScoreResult()
    data class Error(val message: String) : AddScoreResult()
}
