package com.alvivio.ui

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.alvivio.db.NetworkChangeReceiver

/**
 * Sets [silaApplication] before anything reads it (ApiManager does on first use) and listens for
 * connectivity changes, which a manifest receiver no longer gets.
 */
class SilaApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        silaApplication = this
        @Suppress("DEPRECATION")
        registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun setConnectivityListener(listener: NetworkChangeReceiver.ConnectivityReceiverListener) {
        NetworkChangeReceiver.connectivityReceiverListener = listener
    }

    companion object {
        lateinit var silaApplication: SilaApplication
    }
}
