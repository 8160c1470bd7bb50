/* Stand-in route of the question list: the questions of data/questions.json, ten a page. */
package com.velnoro.wysh.server

internal fun StubServer.installQuestionRoutes() {
    val questions = readData("questions.json").asJsonArray.toList()
    val pageSize = 10
    route("question_list.php") { req ->
        val page = req.params["page"]?.toIntOrNull()?.takeIf { it >= 1 } ?: fail("页码错误")
        val totalPages = (questions.size + pageSize - 1) / pageSize
        val list = questions.drop((page - 1) * pageSize).take(pageSize)
        ok("获取成功", mapOf("list" to list, "page" to page, "totalPages" to totalPages))
    }
}
