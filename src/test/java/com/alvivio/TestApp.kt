package com.alvivio

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import android.net.NetworkInfo
import stubserver.StubServer

/** What the app's tests share: the stub server the app is pointed at, the main looper, the network. */
object TestApp {

    /** Started once for the whole run; the setting `alvivio.server` points the app at it. */
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("alvivio.server", "http://127.0.0.1:${it.port()}") }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done] holds, as background calls deliver on it. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Turns the device's network on or off, as the app reads it through ConnectivityManager. */
    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else null
        )
    }
}
