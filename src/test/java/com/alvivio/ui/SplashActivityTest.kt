/*
 * Builds the splash screen anew in each test and reads which activity it starts next. Cleared
 * preferences lead to login, and a stored is_login flag leads to home.
 */
package com.alvivio.ui

import com.alvivio.TestApp
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun newInstall() = SharedPreferenceUtils.clear(TestApp.context)

    /**
     * setup() runs the screen to resumed, and component!! fails the test if nothing was started.
     */
    private fun next() = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        .nextStartedActivity.component!!.className

    @Test
    fun newInstallOpensLogin() {
        assertEquals(LoginActivity::class.java.name, next())
    }

    @Test
    fun storedLoginOpensHome() {
        SharedPreferenceUtils.writeBoolean(TestApp.context, "is_login", true)
        assertEquals(HomeActivity::class.java.name, next())
    }
}
