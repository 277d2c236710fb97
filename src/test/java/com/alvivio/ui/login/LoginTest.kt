/*
 * Robolectric tests for logging in from the splash screen against the stub server. submit builds
 * the splash and login screens afresh, fills both fields and presses login. The tests then read
 * the stored preferences, the toasts, or the site dialog that the login answer opens. setUp clears
 * preferences so each test starts like a fresh install. tearDown turns the network back on, since
 * one test turns it off.
 */
package com.alvivio.ui.login

import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.download.DownloadEmployeesActivity
import com.alvivio.ui.SplashActivity
import com.alvivio.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logging in from the start against the stub server: the checks before sending and the login answer's branches. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * This is a getter that returns TestApp's context on each use.
     */
    private val context get() = TestApp.context

    @Before
    fun setUp() {
        // The value of this access is discarded; only reading the property is done here.
        TestApp.server
        // The app keeps one preferences object for the whole run: start each test from a fresh install.
        SharedPreferenceUtils.clear(context)
    }

    @After
    fun tearDown() {
        TestApp.settle()
        // The network is turned back on even if a test failed while offline.
        TestApp.setOnline(true)
    }

    /** Opens the login screen as the launcher does, fills it in and presses login. */
    private fun submit(user: String, password: String): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The intent the splash screen started is the one used to build the login screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        return login
    }

    private fun toastAfterAnswer(): String {
        // The wait ends at the first toast of any text; callers reset ShadowToast between logins
        // so that it waits for the new one.
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun siteDialog(): AlertDialog {
        // The site dialog is recognised by its radio group, since other AlertDialogs may be the
        // latest dialog.
        TestApp.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<RadioGroup>(R.id.rg_list) != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun readString(key: String) = SharedPreferenceUtils.readString(context, key)

    @Test
    fun loggingInStoresTheSessionAndOffersTheUsersSites() {
        submit("editor@example.com", "Editor@123")
        val group = siteDialog().findViewById<RadioGroup>(R.id.rg_list)!!
        // The sites are offered in the server's order, one radio button each.
        assertEquals(listOf("North Yard", "South Yard"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        // is_employee_audit is stored last, so the wait ensures the other values read below are
        // already stored.
        TestApp.waitUntil { SharedPreferenceUtils.readInteger(context, "is_employee_audit", -1) == 1 }

        assertTrue(SharedPreferenceUtils.readBoolean(context, "is_login"))
        // The stored token must begin with the bearer prefix.
        assertTrue(readString("auth_token").startsWith("bearer "))
        assertEquals(listOf("2", "Ravi Kumar", "NY01"), listOf(readString("user_id"), readString("user_name"), readString("site_code")))
        assertEquals(2, SharedPreferenceUtils.readInteger(context, "user_role", 0))
        // Role 2 with permission 19 may edit.
        assertTrue(SharedPreferenceUtils.readBoolean(context, "edit_permission"))
        assertTrue(readString("device_id").isNotEmpty())
    }

    @Test
    fun theSiteSearchNarrowsTheListIgnoringCase() {
        submit("supervisor@example.com", "Super@123")
        val dialog = siteDialog()
        // The upper-case search text must still match a site whose name holds it in mixed case.
        dialog.findViewById<EditText>(R.id.et_search)!!.setText("WING")
        val group = dialog.findViewById<RadioGroup>(R.id.rg_list)!!
        assertEquals(listOf("East Wing"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
    }

    @Test
    fun editingNeedsRoleTwoWithPermission19AndOkWithNoSiteCheckedTakesTheFirst() {
        val login = submit("viewer@example.com", "Viewer@123")
        val dialog = siteDialog()
        assertEquals(2, SharedPreferenceUtils.readInteger(context, "user_role", 0))
        // This user has role 2 but is not allowed to edit.
        assertFalse(SharedPreferenceUtils.readBoolean(context, "edit_permission"))
        // OK is pressed with no site checked, and the first site, id 1, is stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(DownloadEmployeesActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(listOf("1", "NY01"), listOf(readString("site_id"), readString("site_code")))
    }

    @Test
    fun emptyFieldsOrNoNetworkSendNothing() {
        // Each submit builds a new splash and login screen, so every case starts from empty
        // fields.
        submit("", "Super@123")
        assertEquals(context.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast())
        submit("supervisor@example.com", "")
        assertEquals(context.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast())
        TestApp.setOnline(false)
        submit("supervisor@example.com", "Super@123")
        // Offline, the login is stopped with a toast before any request is made.
        assertEquals("Please go to online", ShadowToast.getTextOfLatestToast())
        // The token is fetched and stored only just before a login request is sent.
        TestApp.waitUntil { true }
        assertEquals("", readString("device_id"))
        // No site dialog was ever opened.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun usersWithoutARoleOrSitesOrWithAWrongPasswordAreRefused() {
        submit("guest@example.com", "Guest@123")
        // The expected text matches the app's message exactly, including its double space.
        assertEquals("User does not  have permissions", toastAfterAnswer())
        // The toast record is reset so that toastAfterAnswer waits for the next answer's toast
        // instead of returning this one.
        ShadowToast.reset()
        submit("nosite@example.com", "NoSite@123")
        assertEquals(context.getString(R.string.no_sites_allocated), toastAfterAnswer())
        ShadowToast.reset()
        submit("supervisor@example.com", "wrong")
        assertEquals("These credentials do not match our records.", toastAfterAnswer())
        // None of the refused logins stores a login flag.
        assertFalse(SharedPreferenceUtils.readBoolean(context, "is_login"))
    }
}
