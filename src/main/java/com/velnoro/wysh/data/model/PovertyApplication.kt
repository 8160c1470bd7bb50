package com.velnoro.wysh.data.model

/**
 * 困难补助申请记录：status 为 new / passed / unpassed / paymented，createTime 为秒或毫秒时间戳，documents 为证明资料地址
 */
data class PovertyApplication(
    val id: Int = 0,
    val monthly: String? = null,
    val realname: String = "",
    val mobile: String = "",
    val guanqu: String? = null,
    val zhiwu: String? = null,
    val cardid: String? = null,
    val address: String? = null,
    val bankno: String? = null,
    val bankaddr: String? = null,
    val referrer: String? = null,
    val referrerPhone: String? = null,
    val status: String = "",
    val instr: String? = null,
    val payment_money: String? = null,
    val payment_time: String? = null,
    val createTime: Long = 0,
    val createTimeFormatted: String? = null,
    val documents: List<String> = emptyList()
)
