/*
 * STAND-IN for the SDK's two services, the ad-config service (POST getAdConfig) and the user-id
 * service (POST getId): one small HTTP server on 127.0.0.1. It answers getAdConfig from the config
 * it is given, and getId with ids it assigns itself, for the organisation and app of that config
 * only. start() points the SDK's two service settings at it.
 *
 * The config: {"ad_config": {orgId, appId, bundle, placements}, "log_config": {log_sample_rate, msp_id_whitelist}}
 */
package ai.themsp.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class LocalServices private constructor(configJson: String) : AutoCloseable {
    private val gson = Gson()
    @Volatile
    private var config: JsonObject = gson.fromJson(configJson, JsonObject::class.java)
    private val idsByUser = ConcurrentHashMap<String, String>()
    private val lastId = AtomicLong(100_000)
    private val calls = ConcurrentHashMap<String, AtomicLong>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/getAdConfig") { answer(it) { body -> adConfig(body) } }
        server.createContext("/getId") { answer(it) { body -> userId(body) } }
        server.start()
    }

    /** Answers from this config from now on. */
    fun configure(configJson: String) {
        config = gson.fromJson(configJson, JsonObject::class.java)
    }

    /** How many requests reached [path] ("getAdConfig" or "getId"). */
    fun callCount(path: String): Long = calls[path]?.get() ?: 0

    private fun answer(exchange: HttpExchange, handle: (JsonObject) -> Map<String, Any?>) {
        exchange.use {
            calls.getOrPut(it.requestURI.path.trim('/')) { AtomicLong() }.incrementAndGet()
            val (status, reply) = runCatching {
                200 to gson.toJson(handle(gson.fromJson(it.requestBody.reader(), JsonObject::class.java)))
            }.getOrElse { e -> 400 to "bad request: ${e.message}" }
            val bytes = reply.toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(status, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    private fun adConfig(): JsonObject = config.getAsJsonObject("ad_config")

    private fun unknownApp(org: Int, app: Int) = mapOf("code" to 1, "message" to "unknown app $org/$app")

    private fun adConfig(request: JsonObject): Map<String, Any?> {
        val org = request["org_id"].asInt
        val app = request["app_id"].asInt
        val adConfig = adConfig()
        if (adConfig["orgId"].asInt != org || adConfig["appId"].asInt != app) return unknownApp(org, app)
        val logConfig = config.getAsJsonObject("log_config")?.deepCopy()?.apply {
            addProperty("org_id", org)
            addProperty("app_id", app)
        }
        return mapOf(
            "code" to 0,
            "message" to "ok",
            "ad_config_settings" to mapOf("org_id" to org, "app_id" to app, "ad_config" to adConfig.toString()),
            "log_config" to logConfig,
        )
    }

    private fun userId(request: JsonObject): Map<String, Any?> {
        val org = request["orgID"].asInt
        val app = request["appID"].asInt
        val adConfig = adConfig()
        if (adConfig["orgId"].asInt != org || adConfig["appId"].asInt != app) return unknownApp(org, app)
        // The same ppid, else the same device, keeps its id; an anonymous request gets a new one.
        val user = listOf("ppid", "device_id").map { request[it]?.asString.orEmpty() }
            .firstOrNull { it.isNotBlank() && it.any { c -> c != '0' && c != '-' } }
        val id = user?.let { idsByUser.getOrPut("$org/$app/$it") { lastId.incrementAndGet().toString() } }
            ?: lastId.incrementAndGet().toString()
        return mapOf("code" to 0, "message" to "ok", "id_str" to id)
    }

    override fun close() = server.stop(0)

    companion object {
        const val AD_CONFIG_URL = "msp.adconfig.url"
        const val USER_ID_URL = "msp.userid.url"

        fun start(configJson: String): LocalServices = LocalServices(configJson).also {
            System.setProperty(AD_CONFIG_URL, it.url)
            System.setProperty(USER_ID_URL, it.url)
        }
    }
}
