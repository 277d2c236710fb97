package com.alvivio.ui

import android.content.Intent
import android.os.Bundle
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SharedPreferenceUtils

/**
 * The launcher, which every notification opens too: a stored login goes home, anyone else to login.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = if (SharedPreferenceUtils.readBoolean(this, AppConstants.IS_LOGIN)) HomeActivity::class.java
        else LoginActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
