/*
 * Response envelope whose data carries the form configuration, or null.
 */
package com.velnoro.wysh.data.model

data class PovertyConfigResponse(
    val code: Int = 0,
    val message: String? = null,
    val data: PovertyConfigData? = null
)
