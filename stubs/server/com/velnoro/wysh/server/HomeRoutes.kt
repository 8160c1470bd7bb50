package com.velnoro.wysh.server

/** Home and featured tabs: the article list, 10 a page by page number, and the sport categories. */
internal fun StubServer.installHomeRoutes() {
    val articles = readData("articles.json").asJsonArray.toList()
    val sports = readData("sports.json")
    route("article_list.php") { req ->
        val page = req.params["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: fail("页码错误")
        val from = (page - 1) * 10
        ok("获取成功", mapOf("list" to articles.drop(from).take(10), "hasMore" to (from + 10 < articles.size)))
    }
    route("sport_list.php") { ok("获取成功", sports) }
}
