// A stand-in for firebase-messaging (com.google.firebase.messaging): the served library yields no
// token without Google's servers and a project's google-services settings. This one gives the
// install a stable token instead: a UUID made on first use and kept in its own preferences file.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    /** Already complete; its listeners run on the main thread. */
    val token: Task<String>
        get() = Tasks.forResult(storedToken())

    private fun storedToken(): String = synchronized(FirebaseMessaging::class.java) {
        val prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("token", it).commit()
        }
    }

    companion object {
        /** The real library finds its application by itself too; here from ActivityThread. */
        @JvmStatic
        fun getInstance() = FirebaseMessaging(
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        )
    }
}
