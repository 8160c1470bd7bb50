package com.velnoro.wysh.data.model

/**
 * 客服消息：用户的问题及附件，客服的回复及附件，isOvercome 0 表示用户尚未确认
 */
data class CustomerMessage(
    val id: Int = 0,
    val content: String = "",
    val image: String = "",
    val video: String = "",
    val answer: String = "",
    val answerImage: String = "",
    val answerVideo: String = "",
    val isOvercome: Int = 0,
    val createTime: String = ""
)
