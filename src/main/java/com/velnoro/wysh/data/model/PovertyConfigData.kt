package com.velnoro.wysh.data.model

/**
 * 困难补助表单配置：isForm 1 可提交，2 只读；各字段 0 隐藏，1 必填，其他值选填；…Max 为最大长度
 */
data class PovertyConfigData(
    val isForm: Int = 0,
    val message: String? = null,
    val guanqu: Int = 0,
    val zhiwu: Int = 0,
    val realname: Int = 1,
    val mobile: Int = 1,
    val cardid: Int = 0,
    val address: Int = 0,
    val bankno: Int = 0,
    val bankaddr: Int = 0,
    val referrer: Int = 0,
    val referrerPhone: Int = 0,
    val document: Int = 0,
    val guanquMax: Int? = null,
    val realnameMax: Int? = null,
    val mobileMax: Int? = null,
    val cardidMax: Int? = null,
    val addressMax: Int? = null,
    val banknoMax: Int? = null,
    val bankaddrMax: Int? = null,
    val referrerMax: Int? = null,
    val referrerPhoneMax: Int? = null
)
