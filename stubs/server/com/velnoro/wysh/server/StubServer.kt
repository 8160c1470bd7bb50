/*
 * Stand-in for the app's server (not the real one): a small HTTP server on the JDK's
 * com.sun.net.httpserver for tests and the start launcher. It keeps its data in memory, seeded from
 * stubs/server/data/, and answers {"code":200,"message":"…","data":…}.
 */
package com.velnoro.wysh.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubServer(private val dataDir: File = File("stubs/server/data")) {
    class Request(val path: String, val headers: Map<String, String>, val params: Map<String, String>, val files: Map<String, ByteArray>)
    class Reply(val status: Int, val body: String)
    class Failure(val status: Int, val code: Int, message: String) : RuntimeException(message)

    val gson = Gson()
    private val routes = ConcurrentHashMap<String, (Request) -> Reply>()
    private lateinit var http: HttpServer

    /** users by id, from data/users.json */
    val users: MutableMap<String, JsonObject> = ConcurrentHashMap<String, JsonObject>().apply {
        readData("users.json").asJsonArray.forEach { val u = it.asJsonObject; put(u["id"].asString, u) }
    }
    val tokens = ConcurrentHashMap<String, String>()
    var latestVersion: JsonObject = readData("version.json").asJsonObject
    /** task submissions with their screenshot bytes (TaskRoutes) */
    val taskSubmissions = mutableListOf<Pair<JsonObject, ByteArray>>()
    val auth = AuthState()

    init {
        route("version.php") { ok("获取成功", latestVersion) }
        installHomeRoutes()
        route("logout.php") { req -> user(req); tokens.remove(req.headers["token"]); ok("退出登录成功") }
        installPovertyRoutes()
        installCheckInRoutes()
        installProfileRoutes()
        installTaskRoutes()
        installQuestionRoutes()
        installCustomerRoutes()
        installAuthRoutes()
        installSettingsRoutes()
    }

    fun readData(name: String) = JsonParser.parseString(File(dataDir, name).readText())

    fun route(name: String, handler: (Request) -> Reply) {
        routes[name] = handler
    }

    fun issueToken(userId: String): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    /** the user whose token the request carries; 401 otherwise */
    fun user(req: Request): JsonObject {
        val id = tokens[req.headers["token"] ?: ""] ?: throw Failure(401, 401, "登录已过期，请重新登录")
        return users.getValue(id)
    }

    fun ok(message: String, data: Any? = null): Reply =
        Reply(200, gson.toJson(mapOf("code" to 200, "message" to message, "data" to data)))

    fun fail(message: String, code: Int = 400): Nothing = throw Failure(200, code, message)

    fun start(): String {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex -> handle(ex) }
        http.start()
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val name = ex.requestURI.path.substringAfterLast('/')
            val handler = routes[name] ?: throw Failure(404, 404, "接口不存在")
            handler(parse(ex))
        } catch (f: Failure) {
            Reply(f.status, gson.toJson(mapOf("code" to f.code, "message" to f.message)))
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(ex: HttpExchange): Request {
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val body = ex.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        val params = mutableMapOf<String, String>()
        val files = mutableMapOf<String, ByteArray>()
        ex.requestURI.rawQuery?.let { params += form(it) }
        when {
            type.startsWith("application/json") -> JsonParser.parseString(String(body)).asJsonObject.entrySet()
                .forEach { (k, v) -> params[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
            type.startsWith("multipart/form-data") -> multipart(body, type.substringAfter("boundary="), params, files)
            else -> params += form(String(body))
        }
        return Request(ex.requestURI.path, headers, params, files)
    }

    private fun form(s: String) = s.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            if ("filename=" in head) files[name] = content else params[name] = String(content, Charsets.UTF_8)
        }
    }
}
