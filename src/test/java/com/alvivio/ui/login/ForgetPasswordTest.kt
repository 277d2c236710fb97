/*
 * Robolectric tests for a user whose login answer leads to the password change screen instead of a
 * session. changeScreen logs that user in from the splash screen, checks that no login flag was
 * stored, and builds ForgetPasswordActivity from the intent the login screen started. The tests
 * fill the old, new and confirm fields through the fill extension and check the inline errors or
 * the password stored on the stub server. restoreUser puts the user's password and reset counter
 * back after each test, because the server state is shared across tests.
 */
package com.alvivio.ui.login

import android.widget.EditText
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.SplashActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A user past the password reset limit must set a new password before logging in. */
@RunWith(RobolectricTestRunner::class)
class ForgetPasswordTest {

    /**
     * This is a getter, so each use looks the user up again in the current server state; get()
     * unwraps the Optional the lookup returns.
     */
    private val expired get() = TestApp.server.state().userByEmail("expired@example.com").get()

    @Before
    fun setUp() {
        TestApp.server
        // Stored preferences are cleared, so a login flag left by another test cannot make the
        // splash screen skip the login screen.
        SharedPreferenceUtils.clear(TestApp.context)
    }

    @After
    fun restoreUser() {
        TestApp.settle()
        // The password and the passwordUpdated value go back to what the login in changeScreen
        // needs, so the next test again gets the change screen.
        expired.password = "Expired@123"
        expired.passwordUpdated = 120
    }

    /** Logs the expired user in from the start and opens the change screen the login answer leads to. */
    private fun changeScreen(): ForgetPasswordActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The intent the splash screen started is the one used to build the login screen, as
        // happens when the app is opened.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText("expired@example.com")
        login.findViewById<EditText>(R.id.password).setText("Expired@123")
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        // The login answer arrives asynchronously; the wait ends once the login screen has started
        // something.
        TestApp.waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ForgetPasswordActivity::class.java.name, intent.component!!.className)
        // A user who must change the password is not marked as logged in.
        assertFalse(SharedPreferenceUtils.readBoolean(TestApp.context, "is_login"))
        return Robolectric.buildActivity(ForgetPasswordActivity::class.java, intent).setup().get()
    }

    private fun ForgetPasswordActivity.fill(old: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.oldPassword).setText(old)
        findViewById<EditText>(R.id.newPassword).setText(new)
        findViewById<EditText>(R.id.cnf_password).setText(confirm)
    }

    @Test
    fun aUserDueAChangeSetsANewPasswordAndLogsInWithIt() {
        val screen = changeScreen()
        screen.fill("Expired@123", "Fresh@456", "Fresh@456")
        screen.findViewById<android.view.View>(R.id.chg_pass_btn).performClick()
        TestApp.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // The change succeeded only if the toast text matches exactly and the change screen then
        // starts the login screen.
        assertEquals("password changed", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Logging in with the new password proves the server stored it.
        TestApp.logIn("expired@example.com", "Fresh@456", "North Yard")
        assertTrue(SharedPreferenceUtils.readBoolean(TestApp.context, "is_login"))
    }

    @Test
    fun theInlineChecksFlagASameOrUnconfirmedPasswordAndBlockTheChange() {
        val screen = changeScreen()
        screen.fill("Expired@123", "Expired@123", "Other@1")
        val newLayout = screen.findViewById<TextInputLayout>(R.id.new_password_layout_name)
        val confirmLayout = screen.findViewById<TextInputLayout>(R.id.cnfPassword_layout_name)
        // Both errors are set while the fields are typed, before the change button is pressed.
        assertEquals("Old password and New passwords are same", newLayout.error)
        assertEquals("New password and confirm passwords are not same", confirmLayout.error)
        screen.findViewById<android.view.View>(R.id.chg_pass_btn).performClick()
        // A condition that is already true runs the queued work once, so any request the button
        // sent would have reached the server.
        TestApp.waitUntil { true }
        // The flagged fields block the change, so the server still holds the old password.
        assertEquals("Expired@123", expired.password)
    }

    @Test
    fun editingTheOldPasswordAwayFromTheNewOneLetsTheChangeThrough() {
        val screen = changeScreen()
        screen.fill("Fresh@456", "Fresh@456", "Fresh@456")
        // The same-password error shows while the old and new fields are equal.
        assertEquals("Old password and New passwords are same", screen.findViewById<TextInputLayout>(R.id.new_password_layout_name).error)
        // After the old field is set to the real old password, which differs from the new one, the
        // change must go through.
        screen.findViewById<EditText>(R.id.oldPassword).setText("Expired@123")
        screen.findViewById<android.view.View>(R.id.chg_pass_btn).performClick()
        TestApp.settle()
        assertEquals("Fresh@456", expired.password)
    }
}
