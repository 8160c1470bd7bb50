/*
 * Poverty-aid part of the server stand-in: the form config per user, submissions with their
 * documents, the user's records and the public list of a month, both paged.
 */
package com.velnoro.wysh.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class PovertyState(val configs: MutableMap<String, JsonObject>, val applications: MutableList<JsonObject>)

private val povertyStates = WeakHashMap<StubServer, PovertyState>()

/** this server's poverty data, seeded from data/poverty.json */
val StubServer.poverty: PovertyState
    get() = synchronized(povertyStates) {
        povertyStates.getOrPut(this) {
            val seed = readData("poverty.json").asJsonObject
            PovertyState(
                seed.getAsJsonObject("configs").entrySet().associateTo(ConcurrentHashMap()) { it.key to it.value.asJsonObject },
                Collections.synchronizedList(seed.getAsJsonArray("applications").map { it.asJsonObject }.toMutableList())
            )
        }
    }

private val requiredLabels = mapOf(
    "realname" to "真实姓名", "mobile" to "手机号", "guanqu" to "管区", "zhiwu" to "职务", "cardid" to "身份证号", "address" to "地址",
    "bankno" to "银行卡号", "bankaddr" to "开户银行", "referrer" to "推荐人姓名", "referrerPhone" to "推荐人电话"
)
private val publicStatus = mapOf("passed" to "审核已通过", "paymented" to "已打款")

/** one page of [list] (10 a page) and its pagination */
private fun page(list: List<JsonObject>, req: StubServer.Request): Pair<List<JsonObject>, Map<String, Any>> {
    val page = req.params["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val items = list.drop((page - 1) * 10).take(10)
    val more = page * 10 < list.size
    return items to mapOf("page" to page, "currentPage" to page, "total" to list.size, "hasNext" to more, "hasMore" to more)
}

internal fun StubServer.installPovertyRoutes() {
    fun config(user: JsonObject) = poverty.configs[user["id"].asString] ?: fail("暂未开放申请")

    route("poverty_config.php") { req -> ok("获取成功", config(user(req))) }

    route("poverty_submit.php") { req ->
        val user = user(req)
        val config = config(user)
        if (config["isForm"].asInt != 1) fail("当前不可提交申请")
        if (req.params["monthly"]?.matches(Regex("\\d{6}")) != true) fail("请选择月份")
        requiredLabels.forEach { (field, label) -> if (config[field]?.asInt == 1 && req.params[field].isNullOrBlank()) fail("请填写$label") }
        if (config["document"]?.asInt == 1 && req.files.isEmpty()) fail("请上传证明资料")
        synchronized(poverty.applications) {
            val id = (poverty.applications.maxOfOrNull { it["id"].asInt } ?: 0) + 1
            val documents = JsonArray()
            req.files.entries.forEachIndexed { i, (field, bytes) ->
                val name = "poverty_${id}_$i" + (req.fileTypes[field]?.let { ".$it" } ?: "")
                uploads[name] = bytes
                documents.add("http://api.example/wysh/uploads/$name")
            }
            poverty.applications += JsonObject().apply {
                addProperty("id", id)
                addProperty("user_id", user["id"].asString)
                (requiredLabels.keys + "monthly").forEach { addProperty(it, req.params[it] ?: "") }
                addProperty("status", "new")
                addProperty("createTime", System.currentTimeMillis() / 1000)
                add("documents", documents)
            }
        }
        ok("申请提交成功，请等待审核")
    }

    route("poverty_list.php") { req ->
        val id = user(req)["id"].asString
        val mine = poverty.applications.toList().filter { it["user_id"].asString == id }.sortedByDescending { it["id"].asInt }
        val (items, pagination) = page(mine, req)
        ok("获取成功", mapOf("list" to items, "pagination" to pagination))
    }

    route("poverty_public_list.php") { req ->
        val month = req.params["month"] ?: fail("请选择月份")
        val rows = poverty.applications.toList().filter { it["monthly"].asString == month && it["status"].asString in publicStatus }
        val (items, pagination) = page(rows, req)
        val list = items.map { a ->
            JsonObject().apply {
                listOf("guanqu", "realname", "mobile").forEach { addProperty(it, a[it]?.asString ?: "") }
                addProperty("time_format", SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(a["createTime"].asLong * 1000)))
                addProperty("status_format", publicStatus[a["status"].asString])
                addProperty("payment_money", a["payment_money"]?.asString ?: "")
            }
        }
        ok("获取成功", mapOf("list" to list, "pagination" to pagination))
    }
}
