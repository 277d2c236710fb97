/*
 * Robolectric tests for HomeActivity's bottom tabs, its Back handling and a relaunch after logging
 * in. shown reads the fragment currently in the container. Back with nothing to pop opens a quit
 * dialog: the negative button keeps the activity and the positive button finishes it.
 */
package com.alvivio.ui.login

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvivio.R
import com.alvivio.TestApp
import com.alvivio.ui.SplashActivity
import com.alvivio.ui.employee.AddEmployeeFragment
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.ui.site_home.SiteHomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen's tabs, its Back, and reopening the app with a stored login. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * This is the fragment currently placed in the container, or null if there is none.
     */
    private fun shown(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @After
    fun tearDown() = TestApp.settle()

    @Test
    fun homeOpensOnItsFirstTabSwitchesTabsAndIsWhereARelaunchGoes() {
        val home = TestApp.logIn()
        val menu = home.findViewById<BottomNavigationView>(R.id.design_bottom_sheet)
        // The tab ids are checked in their menu order, not just as a set.
        assertEquals(listOf(R.id.menu_home, R.id.menu_checklist, R.id.menu_add_emp, R.id.menu_attendance),
            (0 until menu.menu.size()).map { menu.menu.getItem(it).itemId })
        TestApp.waitUntil { shown(home) is SiteHomeFragment }
        menu.selectedItemId = R.id.menu_add_emp
        TestApp.waitUntil { shown(home) is AddEmployeeFragment }

        // A new splash screen after the login above goes straight to HomeActivity instead of the
        // login screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun backWithNothingToPopAsksBeforeQuitting() {
        val home = TestApp.logIn()
        home.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.application_quit_message), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button only closes the dialog; the activity must stay open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.waitUntil { !ask.isShowing }
        assertFalse(home.isFinishing)
        home.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitUntil { home.isFinishing }
    }
}
