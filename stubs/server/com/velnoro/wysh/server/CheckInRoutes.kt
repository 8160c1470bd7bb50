/*
 * Check-in part of the server stand-in: check-ins counted per user and day up to the daily maximum,
 * scores, extra points for watched ads, the month calendar and the check-in tab's init data.
 */
package com.velnoro.wysh.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class CheckInStore(seed: JsonObject) {
    var maxCheckInPerDay = seed["maxCheckInPerDay"].asInt
    val scorePerCheckIn = seed["scorePerCheckIn"].asInt
    val scoreTypes = seed["scoreTypes"].asJsonObject.entrySet().associate { it.key to it.value.asInt }
    /** total score by user id */
    val scores = ConcurrentHashMap(seed["scores"].asJsonObject.entrySet().associate { it.key to it.value.asInt })
    /** check-ins by "userId/yyyy-MM-dd" */
    val checkIns = ConcurrentHashMap<String, Int>()
    /** extra points taken for a watched ad, by "userId/yyyy-MM-dd" */
    val scoreAgainMore = ConcurrentHashMap<String, Int>()
    /** the user's latest customer message (the messages part of the stand-in keeps them) */
    var latestMessage: (String) -> JsonObject? = { null }

    fun today(userId: String) = checkIns["$userId/${LocalDate.now()}"] ?: 0
    fun score(userId: String) = scores[userId] ?: 0
}

private val checkInStores = Collections.synchronizedMap(WeakHashMap<StubServer, CheckInStore>())

internal val StubServer.checkIns: CheckInStore get() = checkInStores.getValue(this)

internal fun StubServer.installCheckInRoutes() {
    val store = CheckInStore(readData("checkin.json").asJsonObject)
    checkInStores[this] = store
    route("checkin_init.php") { req ->
        val id = user(req)["id"].asString
        ok("获取成功", mapOf(
            "todayCount" to store.today(id), "maxCount" to store.maxCheckInPerDay, "totalScore" to store.score(id),
            "scoreAgainMoreCount" to (store.scoreAgainMore["$id/${LocalDate.now()}"] ?: 0),
            "recentMessage" to store.latestMessage(id)
        ))
    }
    route("checkin.php") { req ->
        val id = user(req)["id"].asString
        synchronized(store) {
            val count = store.today(id)
            if (count >= store.maxCheckInPerDay) fail("今日签到次数已达上限（${store.maxCheckInPerDay}次），明天再来吧")
            store.checkIns["$id/${LocalDate.now()}"] = count + 1
            store.scores[id] = store.score(id) + store.scorePerCheckIn
            ok("签到成功", mapOf(
                "scoreEarned" to store.scorePerCheckIn, "newScore" to store.score(id), "todayCount" to count + 1,
                "maxCount" to store.maxCheckInPerDay,
                "checkinTime" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            ))
        }
    }
    route("add_score.php") { req ->
        val id = user(req)["id"].asString
        val type = req.params["type"] ?: ""
        val points = store.scoreTypes[type] ?: fail("积分类型错误")
        synchronized(store) {
            store.scores[id] = store.score(id) + points
            if (type == "score_again_more") store.scoreAgainMore.merge("$id/${LocalDate.now()}", 1, Int::plus)
            ok("积分增加成功", mapOf("scoreAdded" to points, "newTotalScore" to store.score(id)))
        }
    }
    route("checkin_calendar.php") { req ->
        val id = user(req)["id"].asString
        val year = req.params["year"]?.toIntOrNull()
        val month = req.params["month"]?.toIntOrNull()
        if (year == null || month == null || month !in 1..12) fail("参数错误")
        val yearMonth = YearMonth.of(year, month)
        ok("获取成功", mapOf(
            "year" to year, "month" to month,
            "days" to (1..yearMonth.lengthOfMonth()).map {
                mapOf("day" to it, "checkInCount" to (store.checkIns["$id/${yearMonth.atDay(it)}"] ?: 0))
            },
            "maxCheckInPerDay" to store.maxCheckInPerDay, "totalScore" to store.score(id),
            "shareUrl" to "http://app.example/download.php?inviter=$id",
            "shareMessage" to "我在这里每天签到赚积分，扫码下载一起来吧！"
        ))
    }
}
