/*
 * Stand-in for the app's server (not the real one): a small HTTP server on the JDK's
 * com.sun.net.httpserver for tests and the start launcher. It keeps its data in memory, seeded from
 * stubs/server/data/, and answers {"code":200,"message":"…","data":…}. Under …/upload/ and …/uploads/ it
 * serves files: the uploads it stored, else the placeholder pictures in data/upload/ and data/uploads/.
 */
package com.velnoro.wysh.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubServer(private val dataDir: File = File("stubs/server/data")) {
    /** [fileTypes]: each file's extension, from its file name or else its content type */
    class Request(
        val path: String, val headers: Map<String, String>, val params: Map<String, String>,
        val files: Map<String, ByteArray>, val fileTypes: Map<String, String>
    )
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
    /** stored uploads by file name, served under …/uploads/ */
    val uploads: MutableMap<String, ByteArray> = ConcurrentHashMap()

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
        val dir = ex.requestURI.path.substringBeforeLast('/').substringAfterLast('/')
        if (dir == "upload" || dir == "uploads") return serveFile(ex, dir, ex.requestURI.path.substringAfterLast('/'))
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

    private fun serveFile(ex: HttpExchange, dir: String, name: String) {
        val bytes = uploads[name] ?: File(dataDir, "$dir/$name").takeIf { it.isFile }?.readBytes()
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1)
            ex.close()
            return
        }
        ex.responseHeaders.add("Content-Type", URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(ex: HttpExchange): Request {
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val body = ex.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        val params = mutableMapOf<String, String>()
        val files = mutableMapOf<String, ByteArray>()
        val fileTypes = mutableMapOf<String, String>()
        ex.requestURI.rawQuery?.let { params += form(it) }
        when {
            type.startsWith("application/json") -> JsonParser.parseString(String(body)).asJsonObject.entrySet()
                .forEach { (k, v) -> params[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
            type.startsWith("multipart/form-data") -> multipart(body, type.substringAfter("boundary="), params, files, fileTypes)
            else -> params += form(String(body))
        }
        return Request(ex.requestURI.path, headers, params, files, fileTypes)
    }

    private fun form(s: String) = s.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun multipart(
        body: ByteArray, boundary: String, params: MutableMap<String, String>,
        files: MutableMap<String, ByteArray>, fileTypes: MutableMap<String, String>
    ) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) params[name] = String(content, Charsets.UTF_8) else {
                files[name] = content
                val contentType = Regex("Content-Type: *([^\r\n;]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
                fileName.substringAfterLast('.', "").ifEmpty { contentType?.substringAfter('/') ?: "" }.let { if (it.isNotEmpty()) fileTypes[name] = it }
            }
        }
    }
}
