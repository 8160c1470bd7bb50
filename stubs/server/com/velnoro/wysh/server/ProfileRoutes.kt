/*
 * Profile part of the server stand-in: the logged-in user's info and the invite tree built from the
 * users' inviter links, with today's check-ins and scores from the check-in store.
 */
package com.velnoro.wysh.server

import com.google.gson.JsonObject
import java.time.LocalDate

internal fun StubServer.installProfileRoutes() {
    route("user_info.php") { req ->
        val u = user(req)
        ok("获取成功", mapOf(
            "id" to u["id"].asString, "nickname" to u["nickname"].asString, "phone" to u["phone"].asString,
            "role" to u["role"].asInt, "avatar" to (u["avatar"]?.asString ?: ""), "score" to checkIns.score(u["id"].asString)
        ))
    }
    route("invite.php") { req ->
        val me = user(req)
        val inviter = users[me["inviter"]?.asString ?: ""]
        ok("获取成功", mapOf("list" to invitees(me).map { inviteNode(it) }, "myInviter" to (inviter?.get("nickname")?.asString ?: "")))
    }
}

private fun StubServer.invitees(u: JsonObject) =
    users.values.filter { it["inviter"]?.asString == u["id"].asString }.sortedBy { it["id"].asString }

/** a member: today's check-in and its score, extra ad points, invitees who checked in today and their check-in score */
private fun StubServer.inviteNode(u: JsonObject): Map<String, Any?> {
    val id = u["id"].asString
    val store = checkIns
    val checkedInInvitees = invitees(u).filter { store.today(it["id"].asString) > 0 }
    val children = invitees(u).map { inviteNode(it) }
    return mapOf(
        "username" to u["account"].asString, "nickname" to u["nickname"].asString,
        "isCheck" to if (store.today(id) > 0) "是" else "否",
        "checkScore" to store.today(id) * store.scorePerCheckIn,
        "moreScore" to (store.scoreAgainMore["$id/${LocalDate.now()}"] ?: 0) * (store.scoreTypes["score_again_more"] ?: 0),
        "inviteCount" to checkedInInvitees.size,
        "inviteScore" to checkedInInvitees.sumOf { store.today(it["id"].asString) * store.scorePerCheckIn },
        "child" to children.ifEmpty { null }
    )
}
