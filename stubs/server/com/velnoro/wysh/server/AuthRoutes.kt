/*
 * Stand-in routes for login, the graphic captcha and the SMS gateway (a sign-in service, not rebuilt):
 * an "SMS" is only kept in AuthState.smsCodes, where a test reads it; it expires and is single-use.
 */
package com.velnoro.wysh.server

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.random.Random

class SmsCode(val code: String, val mode: String, var expiresAt: Long)

class AuthState {
    /** captcha session id -> code */
    val captchas = ConcurrentHashMap<String, String>()
    /** phone -> the last code sent to it */
    val smsCodes = ConcurrentHashMap<String, SmsCode>()
}

private val phonePattern = Regex("^1[3-9]\\d{9}$")

internal fun StubServer.installAuthRoutes() {
    route("login.php") { req ->
        val account = req.params["account"].orEmpty()
        val password = req.params["password"].orEmpty()
        if (account.isEmpty() || password.isEmpty()) fail("请输入账号和密码")
        val user = users.values.find { it["account"].asString == account && it["password"].asString == password }
            ?: fail("账号或密码错误")
        loginReply(user)
    }
    route("captcha.php") {
        val code = (1..4).map { Random.nextInt(10) }.joinToString("")
        val sessionId = UUID.randomUUID().toString()
        auth.captchas[sessionId] = code
        ok("获取成功", mapOf("session_id" to sessionId, "image" to captchaPng(code)))
    }
    route("send_sms.php") { req ->
        val phone = req.params["phone"].orEmpty()
        val mode = req.params["mode"].orEmpty()
        if (!phonePattern.matches(phone)) fail("手机号格式不正确")
        val captcha = auth.captchas[req.params["session_id"].orEmpty()]
        if (captcha == null || captcha != req.params["captcha_code"]) fail("图形验证码错误")
        val owner = userByPhone(phone)
        when (mode) {
            "login", "unbind" -> if (owner == null) fail("该手机号未注册")
            "bind" -> if (owner != null) fail("该手机号已被其他账号绑定")
            else -> fail("操作类型错误")
        }
        auth.captchas.remove(req.params["session_id"])
        auth.smsCodes[phone] = SmsCode((1..6).map { Random.nextInt(10) }.joinToString(""), mode, System.currentTimeMillis() + 5 * 60_000)
        ok("验证码已发送")
    }
    route("sms_login.php") { req ->
        val phone = req.params["phone"].orEmpty()
        if (phone.isEmpty() || req.params["sms_code"].isNullOrEmpty()) fail("请输入手机号和验证码")
        checkSmsCode(phone, req.params["sms_code"].orEmpty(), "login")
        loginReply(userByPhone(phone) ?: fail("该手机号未注册"))
    }
}

fun StubServer.userByPhone(phone: String): JsonObject? = users.values.find { it["phone"].asString == phone }

/** consumes the code sent to [phone] for [mode]; fails when it is wrong or expired */
fun StubServer.checkSmsCode(phone: String, code: String, mode: String) {
    val sent = auth.smsCodes[phone]
    if (sent == null || sent.mode != mode || sent.code != code || sent.expiresAt < System.currentTimeMillis()) {
        fail("短信验证码错误或已过期")
    }
    auth.smsCodes.remove(phone)
}

private fun StubServer.loginReply(user: JsonObject): StubServer.Reply {
    val id = user["id"].asString
    return ok("登录成功", mapOf(
        "user_id" to id, "token" to issueToken(id), "nickname" to user["nickname"].asString,
        "phone" to user["phone"].asString, "role" to user["role"].asInt, "avatar" to user["avatar"]?.asString
    ))
}

/** the digits drawn as seven-segment figures, so no font is needed */
private fun captchaPng(code: String): String {
    val segments = intArrayOf(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F)
    val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(0xF5F6F8)
    g.fillRect(0, 0, 100, 40)
    g.color = Color(0x1F2329)
    code.forEachIndexed { i, c ->
        val x = 12 + i * 22
        val y = 6
        // segments a (top) to g (middle), as x, y, width, height
        val rects = listOf(
            intArrayOf(x, y, 14, 3), intArrayOf(x + 11, y, 3, 14), intArrayOf(x + 11, y + 13, 3, 15),
            intArrayOf(x, y + 25, 14, 3), intArrayOf(x, y + 13, 3, 15), intArrayOf(x, y, 3, 14), intArrayOf(x, y + 12, 14, 3)
        )
        rects.forEachIndexed { s, r -> if ((segments[c - '0'] shr s) and 1 == 1) g.fillRect(r[0], r[1], r[2], r[3]) }
    }
    g.dispose()
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return Base64.getEncoder().encodeToString(png)
}
