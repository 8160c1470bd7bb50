package com.velnoro.wysh.data.model

/**
 * 常见问题：file 是讲解视频的地址，没有视频时为空
 */
data class Question(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val file: String = ""
)
