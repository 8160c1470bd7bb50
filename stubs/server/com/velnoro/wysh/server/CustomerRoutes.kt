/* Stand-in routes of the customer messages: the user's messages and the user's verdict on a reply. */
package com.velnoro.wysh.server

internal fun StubServer.installCustomerRoutes() {
    val messages = readData("customer_messages.json").asJsonArray.map { it.asJsonObject }
    checkIns.latestMessage = { id -> messages.filter { it["userId"].asString == id }.maxByOrNull { it["createTime"].asString } }
    route("customer_message_list.php") { req ->
        val user = user(req)
        ok("获取成功", messages.filter { it["userId"] == user["id"] })
    }
    route("customer_message_overcome.php") { req ->
        val user = user(req)
        val message = messages.firstOrNull { it["id"].asString == req.params["id"] && it["userId"] == user["id"] } ?: fail("消息不存在")
        val verdict = req.params["is_overcome"]?.toIntOrNull()?.takeIf { it == 1 || it == 2 } ?: fail("参数错误")
        if (message["isOvercome"].asInt != 0) fail("该问题已确认过，不能重复提交")
        message.addProperty("isOvercome", verdict)
        ok(if (verdict == 1) "感谢您的确认" else "已反馈未解决，客服会继续跟进", mapOf("isOvercome" to verdict))
    }
}
