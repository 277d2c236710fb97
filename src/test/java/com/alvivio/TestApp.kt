package com.alvivio

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import android.net.NetworkInfo
import stubserver.StubServer
import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.alvivio.api.manager.ApiManager
import com.alvivio.download.DownloadEmployeesActivity
import com.alvivio.ui.SplashActivity
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import rx.functions.Action0
import rx.plugins.RxJavaHooks
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import javax.net.SocketFactory

/** What the app's tests share: the stub server the app is pointed at, the main looper, the network. */
object TestApp {

    /** Started once for the whole run; the setting `alvivio.server` points the app at it. */
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("alvivio.server", "http://127.0.0.1:${it.port()}") }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** The app's RxJava work (its HTTP calls, on Schedulers.io) that is scheduled and not yet ended. */
    private val rxPending = AtomicInteger()

    init {
        RxJavaHooks.setOnScheduleAction { action ->
            rxPending.incrementAndGet()
            Action0 { try { action.call() } finally { rxPending.decrementAndGet() } }
        }
    }

    /** The thread pool the Anko stand-in runs doAsync tasks on. */
    private val ankoTasks: ThreadPoolExecutor
        get() = Class.forName("org.jetbrains.anko.AsyncKt").getDeclaredField("backgroundExecutor")
            .apply { isAccessible = true }.get(null) as ThreadPoolExecutor

    /**
     * Ends a test's work: waits until the doAsync tasks and HTTP calls it started have ended and
     * what they posted to the main looper has run, so none of it lands in the next test. The pool
     * counts a task it has just dequeued only once the task starts, so quiet must hold twice in a row.
     */
    fun settle() {
        var quiet = 0
        waitUntil(60000) {
            val done = ankoTasks.let { it.completedTaskCount == it.taskCount } && rxPending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle
            quiet = if (done) quiet + 1 else 0
            quiet == 2
        }
    }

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

    /**
     * The device loses (or regains) its connection: ConnectivityManager reports it offline, and the
     * app's requests fail to connect with a SocketException (its path for a lost connection).
     * For a server lost while the device stays online, follow it with setOnline(true).
     */
    fun setReachable(reachable: Boolean) {
        val client = ApiManager.retrofitObj.callFactory() as OkHttpClient
        val field = OkHttpClient::class.java.getDeclaredField("socketFactory").apply { isAccessible = true }
        if (field.get(client) !is Unreachable) working = field.get(client) as SocketFactory
        field.set(client, if (reachable) working else Unreachable)
        client.connectionPool().evictAll()
        setOnline(reachable)
    }

    private var working: SocketFactory = SocketFactory.getDefault()

    private object Unreachable : SocketFactory() {
        override fun createSocket(): Socket = throw SocketException("Network is unreachable")
        override fun createSocket(host: String?, port: Int): Socket = createSocket()
        override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket = createSocket()
        override fun createSocket(host: InetAddress?, port: Int): Socket = createSocket()
        override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = createSocket()
    }

    /**
     * Logs [user] in from the start as a person would (against [server]): SplashActivity ->
     * LoginActivity -> the site dialog, picking the site named [site] -> DownloadEmployeesActivity,
     * waiting for its whole download -> the HomeActivity it starts, which is returned.
     */
    fun logIn(user: String = "supervisor@example.com", password: String = "Super@123", site: String = "North Yard"): HomeActivity {
        server
        setOnline(true)
        // The app keeps its preferences object for the whole run, so a fresh install is one with them emptied.
        com.alvivio.utils.SharedPreferenceUtils.clear(context)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        var dialog: AlertDialog? = null
        waitUntil { dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<RadioGroup>(R.id.rg_list) != null }; dialog != null }
        val group = dialog!!.findViewById<RadioGroup>(R.id.rg_list)!!
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == site }.isChecked = true
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val download = Robolectric.buildActivity(DownloadEmployeesActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        waitUntil(60000) { shadowOf(download).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(HomeActivity::class.java, shadowOf(download).nextStartedActivity).setup().get()
    }
}
