/* Stand-in routes of the daily tasks: the task list and the screenshot submission. */
package com.velnoro.wysh.server

import com.google.gson.JsonObject

internal fun StubServer.installTaskRoutes() {
    val tasks = readData("tasks.json").asJsonArray.map { it.asJsonObject }
    route("do_task_init.php") { req -> user(req); ok("获取成功", tasks) }
    route("do_task.php") { req ->
        val user = user(req)
        val task = tasks.firstOrNull { it["id"].asString == req.params["t_id"] } ?: fail("任务不存在")
        val submission = JsonObject().apply { addProperty("user_id", user["id"].asString); addProperty("t_id", task["id"].asInt) }
        listOf("field1Title" to "field_1", "field2Title" to "field_2").forEach { (title, name) ->
            val required = task[title].asString
            val value = req.params[name].orEmpty()
            if (required.isNotEmpty() && value.isEmpty()) fail("请输入$required")
            if (required.isNotEmpty()) submission.addProperty(name, value)
        }
        val image = req.files["image"]?.takeIf { it.isNotEmpty() } ?: fail("截图不能为空")
        taskSubmissions += submission to image
        ok("提交成功，等待审核")
    }
}
