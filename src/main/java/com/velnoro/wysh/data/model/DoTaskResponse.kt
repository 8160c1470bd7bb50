package com.velnoro.wysh.data.model

import kotlinx.serialization.Serializable

/**
 * 提交任务（do_task.php）的响应
 */
@Serializable
data class DoTaskResponse(val code: Int, val message: String)
