/*
 * Stand-in routes for the settings pages: the text pages from data/texts.json, and binding or
 * unbinding the user's phone with an SMS code (see AuthRoutes.kt).
 */
package com.velnoro.wysh.server

internal fun StubServer.installSettingsRoutes() {
    route("text.php") { req ->
        val text = readData("texts.json").asJsonObject[req.params["type"].orEmpty()] ?: fail("内容不存在")
        ok("获取成功", text.asString)
    }
    route("update_phone.php") { req ->
        val user = user(req)
        if (req.params["user_id"] != user["id"].asString) fail("用户信息不匹配")
        val phone = req.params["phone"].orEmpty()
        when (req.params["mode"]) {
            "bind" -> {
                if (user["phone"].asString.isNotEmpty()) fail("已绑定手机号，请先解绑")
                if (userByPhone(phone) != null) fail("该手机号已被其他账号绑定")
                checkSmsCode(phone, req.params["sms_code"].orEmpty(), "bind")
                user.addProperty("phone", phone)
                ok("绑定成功", mapOf("phone" to phone))
            }
            "unbind" -> {
                if (phone.isEmpty() || phone != user["phone"].asString) fail("手机号与当前绑定的不一致")
                checkSmsCode(phone, req.params["sms_code"].orEmpty(), "unbind")
                user.addProperty("phone", "")
                ok("解绑成功", mapOf("phone" to ""))
            }
            else -> fail("操作类型错误")
        }
    }
}
