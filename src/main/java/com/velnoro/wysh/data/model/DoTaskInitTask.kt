package com.velnoro.wysh.data.model

/**
 * 每日任务：field1Title / field2Title 非空时提交表单要填写对应字段
 */
data class DoTaskInitTask(
    val id: Int = 0,
    val title: String = "",
    val description: String = "",
    val field1Title: String? = null,
    val field2Title: String? = null
)
