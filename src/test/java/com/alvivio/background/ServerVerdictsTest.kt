/*
 * Robolectric tests that log in against the test server, change one server setting, then build
 * HomeActivity again and check what it does with the answer: which screen it starts next, which
 * toast it shows, or which dialog it raises. Two tests take other paths: one hands a 501 error
 * straight to GeneralErrorHandler, and one makes the login call return a proxy's HTML page. The
 * @After step puts every changed setting and reply back, so each test starts from the same server.
 */
package com.alvivio.background

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvivio.R
import com.alvivio.ServerReplies
import com.alvivio.TestApp
import com.alvivio.api.APIError
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.ui.SplashActivity
import com.alvivio.ui.login.LoginActivity
import com.alvivio.ui.site_home.HomeActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the home screen does with each of the server's verdicts when it loads its site again. */
@RunWith(RobolectricTestRunner::class)
class ServerVerdictsTest {

    /**
     * A computed getter, so each use reads TestApp.server.state() afresh instead of keeping one
     * snapshot.
     */
    private val state get() = TestApp.server.state()

    @After
    fun restore() {
        // Runs after every test, whether it passed or failed. It puts back min version 1.0, site 1
        // and user 1 enabled, and the default replies, so one test's verdict never reaches the
        // next.
        TestApp.settle()
        state.setMinAppVersion("1.0")
        state.setSiteEnabled(1, true)
        state.setUserEnabled(1, true)
        ServerReplies.restore()
        // Pairs with the Crashes.watch() call in the login test.
        Crashes.stop()
    }

    /** Logs in, lets [verdict] change the server, and opens the home screen again, as on a relaunch. */
    private fun reopenHomeAfter(verdict: () -> Unit): HomeActivity {
        TestApp.logIn()
        // The change comes after logIn, so the login itself succeeds and only the reload meets the
        // new verdict.
        verdict()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun nextScreen(home: HomeActivity): Intent {
        // The next screen may only start after background work, so this polls until an intent is
        // queued; reading nextStartedActivity then removes it from the queue.
        TestApp.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun expiredTokenSendsTheUserToLogin() {
        val home = reopenHomeAfter { state.expireAllTokens() }
        // component!! requires an explicit intent naming the login screen.
        assertEquals(LoginActivity::class.java.name, nextScreen(home).component!!.className)
        assertEquals("Token Expired. Please login again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun disabledUserIsSentToLogin() {
        val home = reopenHomeAfter { state.setUserEnabled(1, false) }
        assertEquals(LoginActivity::class.java.name, nextScreen(home).component!!.className)
        assertEquals("User has been disabled by the admin. Please login with other user credentials.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerAppRequiredBringsUpTheUpdatePromptWhoseUpdateOpensTheStore() {
        val home = reopenHomeAfter { state.setMinAppVersion("99.0") }
        var shown: AlertDialog? = null
        // takeIf keeps only a dialog that is still showing, so an older, dismissed dialog does not
        // end the wait.
        TestApp.waitUntil { shown = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }; shown != null }
        val prompt = shown!!
        // A prompt that cannot be cancelled gives the user no way past the required update other
        // than the button.
        assertFalse(shadowOf(prompt).isCancelable)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = nextScreen(home)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.alvivio", store.dataString)
    }

    @Test
    fun disabledSiteReopensHomeWithTheSitePickerForced() {
        val home = reopenHomeAfter { state.setSiteEnabled(1, false) }
        val again = nextScreen(home)
        // The home screen passes the disabled verdict on to its next instance through this extra.
        assertTrue(again.getBooleanExtra("site_disabled", false))
        Robolectric.buildActivity(HomeActivity::class.java, again).setup()
        // The site picker counts as shown once the latest dialog holds the R.id.rg_list radio
        // group.
        TestApp.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<RadioGroup>(R.id.rg_list) != null }
    }

    @Test
    fun answer501ShowsTheSingleButtonAlert() {
        val home = TestApp.logIn()
        // Parsed with Gson from JSON, so the test only passes if status_code and message map onto
        // APIError's fields.
        val error = Gson().fromJson("""{"status_code":501,"message":"Attendance is closed for today."}""", APIError::class.java)
        GeneralErrorHandler(home).onError(error)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Attendance is closed for today.", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(shadowOf(alert).isCancelable)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing the only button ends the home screen.
        TestApp.waitUntil { home.isFinishing }
    }

    @Test
    fun gatewayErrorPageOnLoginLeavesTheUserOnTheLoginScreen() {
        // The value is thrown away; the property is read only for its effect, before the replies
        // below are set.
        TestApp.server
        TestApp.setOnline(true)
        // Cleared so the splash screen starts logged out; its next intent is then used to build
        // the login screen.
        com.alvivio.utils.SharedPreferenceUtils.clear(TestApp.context)
        // Records throwables from here on; the assertion below expects none.
        Crashes.watch()
        // A proxy in front of the server answers with its own HTML page.
        ServerReplies.answer("auth/login" to ServerReplies.reply(502, "Bad Gateway", "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText("supervisor@example.com")
        login.findViewById<EditText>(R.id.password).setText("Super@123")
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        TestApp.settle()
        // Comparing with an empty list makes a failure print the crashes that were seen.
        assertEquals(emptyList<Throwable>(), Crashes.seen)
        // The user stays on the login screen, with no new screen started and no dialog left
        // showing.
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
    }
}
