package com.alvivio

import com.alvivio.api.manager.ApiManager
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import java.net.SocketException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's calls answered as a test asks: a call whose path ends with one of the keys gets what
 * its function makes of the call (which may ask the stub server through the chain); every other
 * call goes to the stub server as usual. Each [answer] replaces the one before; a test class that
 * answers calls [restore]s in its @After, after TestApp.settle().
 */
object ServerReplies {
    private val client get() = ApiManager.retrofitObj.callFactory() as OkHttpClient
    private val interceptors = OkHttpClient::class.java.getDeclaredField("interceptors").apply { isAccessible = true }
    private val usual: List<Interceptor> by lazy { client.interceptors() }
    /** Set once a test changed the answers; until then the app's client is left alone. */
    private var changed = false

    fun answer(vararg replies: Pair<String, (Interceptor.Chain) -> Response>) {
        changed = true
        interceptors.set(client, usual + Interceptor { chain ->
            val path = chain.request().url().encodedPath()
            replies.firstOrNull { path.endsWith(it.first) }?.second?.invoke(chain) ?: chain.proceed(chain.request())
        })
    }

    fun restore() {
        if (changed) interceptors.set(client, usual)
        changed = false
    }

    /** The network going as the call is made: the SocketException the app meets without a connection. */
    val unreachable: (Interceptor.Chain) -> Response = { throw SocketException("Network is unreachable") }

    /** An answer made here, not by the stub server: [code] [message] with [body] of media type [type]. */
    fun reply(code: Int, message: String, type: String, body: String): (Interceptor.Chain) -> Response = { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message(message)
            .body(ResponseBody.create(MediaType.parse(type), body)).build()
    }

    /** A 500 server error for the first call whose url also holds [part]; the calls after it go to the stub server. */
    fun failsOnce(part: String): (Interceptor.Chain) -> Response {
        val failed = AtomicBoolean()
        val error = reply(500, "Server Error", "application/json", """{"status_code":500,"message":"Server error"}""")
        return { chain -> if (part in chain.request().url().toString() && !failed.getAndSet(true)) error(chain) else chain.proceed(chain.request()) }
    }

    /** The stub server's JSON answer, changed by [edit]. */
    fun edited(edit: (JsonObject) -> Unit): (Interceptor.Chain) -> Response = { chain ->
        val answer = chain.proceed(chain.request())
        val type = answer.body()!!.contentType()
        val json = JsonParser().parse(answer.body()!!.string()).asJsonObject.also(edit)
        answer.newBuilder().body(ResponseBody.create(type, json.toString())).build()
    }

    /** The offline tickets' answer with ticket [id] sent without a status. */
    fun ticketWithoutStatus(id: Int) = edited { answer ->
        answer["data"].asJsonArray.map { it.asJsonObject }.filter { it["id"].asInt == id }.forEach { it.add("status", JsonNull.INSTANCE) }
    }
}
