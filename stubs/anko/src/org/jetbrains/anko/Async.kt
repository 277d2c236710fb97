// A small stand-in for the Anko library (org.jetbrains.anko), which isn't served: only the async
// helpers the app calls (doAsync, AnkoAsyncContext.uiThread, Context.runOnUiThread).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync block runs in; it holds its receiver weakly, as Anko does. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

private val backgroundExecutor = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()) { r ->
    Thread(r, "anko-async").apply { isDaemon = true }
}

/**
 * Runs task on a background thread. As in Anko, a throwable from the task is printed and
 * swallowed.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            thr.printStackTrace()
        }
    }
}

/**
 * Runs f with the receiver on the main thread (at once when already there, else posted). Returns
 * false and skips f when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (isMainThread()) f(ref) else mainHandler.post { f(ref) }
    return true
}

/** Runs f on the main thread: at once when already there, else posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (isMainThread()) f() else mainHandler.post { f() }
}
