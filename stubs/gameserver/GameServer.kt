// Stand-in for the game's server (not part of this project): a plain HTTP server on this machine
// (ConstantUtils.Address.LOCAL) with the endpoints of ConstantUtils and the replies that the client
// parses. Players, tokens, archives, bindings and orders are kept in memory. Every reply is one
// line of JSON with HTTP 200; a refusal carries a code other than 200 with its text in err and msg.
package gameserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

object GameServer {
    const val PORT = 9876
    private const val TAP_CHANNEL = "10004"

    private class Player(val playerId: String, val uid: String) {
        var archive = ""
        var accountOverview: JsonElement = JsonNull
        val bindings = mutableMapOf<Int, String>()
    }

    private class Order(val id: String, val playerId: String, val sku: String, val amount: Int, val payWay: Int) {
        var delivered = false
    }

    private val players = mutableMapOf<String, Player>()
    private val tokens = mutableMapOf<String, Player>()
    private val orders = mutableMapOf<String, Order>()
    private val notices = listOf(
        buildJsonObject { put("ID", 1); put("Sort", 1); put("Title", "欢迎"); put("Body", "欢迎来到游戏") }
    )
    private var server: HttpServer? = null

    /**
     * Starts the server once; later calls find it running. A server that already holds the port
     * (one started in this process under another class loader, as Robolectric makes) is used as it is.
     */
    @Synchronized
    fun start() {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
        } catch (e: BindException) {
            return
        }
        server!!.apply {
            createContext("/api/v1/player/login") { reply(it, login(body(it))) }
            createContext("/api/v1/player/bind") { ex -> reply(ex, withPlayer(ex) { bind(it, body(ex)) }) }
            createContext("/api/v1/player/unbind") { ex -> reply(ex, withPlayer(ex) { unbind(it, body(ex)) }) }
            createContext("/api/v1/player/archive") { ex ->
                reply(ex, withPlayer(ex) { if (ex.requestMethod == "GET") getArchive(it, query(ex)) else saveArchive(it, body(ex)) })
            }
            createContext("/api/v1/pay/20012/create_order") { ex -> reply(ex, withPlayer(ex) { createOrder(it, body(ex)) }) }
            createContext("/api/v1/pay/20012/deliver_order") { ex -> reply(ex, withPlayer(ex) { deliverOrder(it, body(ex)) }) }
            createContext("/api/v1/pay/20012/undeliver_order") { ex -> reply(ex, withPlayer(ex) { undeliveredOrders(it) }) }
            createContext("/api/v1/notice") { reply(it, notice(query(it))) }
            start()
        }
    }

    private fun login(body: JsonObject): JsonObject {
        val uid = body.string("playerId")
        if (uid.isEmpty()) return refuse(400, "uid is empty")
        val player = players.getOrPut(uid) { Player((10001 + players.size).toString(), uid) }
        val token = UUID.randomUUID().toString()
        tokens[token] = player
        return ok(buildJsonObject {
            put("playerId", player.playerId)
            put("bagBox", 0)
            put("region", 0)
            put("avatar", "")
            put("token", token)
            put("tag", "")
        })
    }

    private fun bind(player: Player, body: JsonObject): JsonObject {
        val uid = body.string("uid")
        if (uid.isEmpty()) return refuse(400, "uid is empty")
        player.bindings[body.int("loginMethod")] = uid
        return ok(JsonObject(emptyMap()))
    }

    private fun unbind(player: Player, body: JsonObject): JsonObject {
        player.bindings.remove(body.int("loginMethod")) ?: return refuse(404, "account is not bound")
        return ok(JsonObject(emptyMap()))
    }

    private fun getArchive(player: Player, query: Map<String, String>): JsonObject {
        if (query["playerId"] != player.playerId) return refuse(403, "not this player's archive")
        return ok(buildJsonObject {
            put("archive", player.archive)
            put("playerId", player.playerId)
            put("accountOverview", player.accountOverview)
        })
    }

    private fun saveArchive(player: Player, body: JsonObject): JsonObject {
        if (body.string("playerId") != player.playerId) return refuse(403, "not this player's archive")
        player.archive = body.string("archive")
        player.accountOverview = body["accountOverview"] ?: JsonNull
        return ok(JsonObject(emptyMap()))
    }

    private fun createOrder(player: Player, body: JsonObject): JsonObject {
        val sku = body.string("sku")
        if (sku.isEmpty()) return refuse(400, "sku is empty")
        val order = Order(UUID.randomUUID().toString().replace("-", ""), player.playerId, sku, body.int("amount"), 20012)
        orders[order.id] = order
        val payment = "app_id=local&method=alipay.trade.app.pay&out_trade_no=${order.id}" +
            "&total_amount=${body.int("price")}&subject=${body.string("description")}"
        return ok(buildJsonObject {
            put("orderId", order.id)
            put("extra", buildJsonObject { put("payment", payment) })
        })
    }

    private fun deliverOrder(player: Player, body: JsonObject): JsonObject {
        val order = orders[body.string("orderId")]
        if (order == null || order.playerId != player.playerId || order.delivered) return refuse(404, "order not found")
        order.delivered = true
        return ok(JsonObject(emptyMap()))
    }

    private fun undeliveredOrders(player: Player): JsonObject = ok(buildJsonArray {
        orders.values.filter { it.playerId == player.playerId && !it.delivered }.forEach {
            add(buildJsonObject {
                put("sku", it.sku)
                put("id", it.id)
                put("delivered", false)
                put("payWay", it.payWay)
                put("amount", it.amount)
                put("status", 0)
            })
        }
    })

    // The client decodes notice replies strictly: every one carries code, msg, err and data.Items.
    private fun notice(query: Map<String, String>): JsonObject {
        val known = query["channel"] == TAP_CHANNEL
        return buildJsonObject {
            put("code", if (known) 200 else 404)
            put("msg", if (known) "ok" else "unknown channel")
            put("err", if (known) "" else "unknown channel")
            put("data", buildJsonObject { put("Items", JsonArray(if (known) notices else emptyList())) })
        }
    }

    private fun withPlayer(ex: HttpExchange, handle: (Player) -> JsonObject): JsonObject {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val player = tokens[token] ?: return refuse(401, "invalid token")
        return handle(player)
    }

    private fun ok(data: JsonElement) = buildJsonObject { put("code", 200); put("msg", "ok"); put("data", data) }

    private fun refuse(code: Int, text: String) = buildJsonObject { put("code", code); put("msg", text); put("err", text) }

    private fun body(ex: HttpExchange): JsonObject =
        Json.parseToJsonElement(ex.requestBody.readBytes().toString(Charsets.UTF_8)).jsonObject

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.content ?: ""

    private fun JsonObject.int(key: String) = this[key]?.jsonPrimitive?.content?.toIntOrNull() ?: 0

    private fun reply(ex: HttpExchange, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
