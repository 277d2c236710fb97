/*
 * Signs a user in and walks them to a site. The login button checks both fields, stores the
 * push-messaging token as device_id and asks LoginPresenter to log in. showLoginStatus then either
 * sends the user to ForgetPasswordActivity or, for roles 1 to 4 with at least one site, saves the
 * session to shared preferences, opens a searchable site picker and requests the auditor flag.
 * Confirming the picker calls siteSelection, whose reply lands in showSiteSelectionStatus, which
 * saves the site and moves on to DownloadEmployeesActivity.
 */
package com.alvivio.ui.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

import com.google.firebase.messaging.FirebaseMessaging
import com.alvivio.R
import com.alvivio.download.DownloadEmployeesActivity
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeAuditOrNotBaseResponse
import com.alvivio.model.LoginSite
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.utils.SharedPreferenceUtils
import com.alvivio.utils.SilaUtils

@Suppress("DEPRECATION")
class LoginActivity : BaseMvpActivity<LoginContract.View, LoginPresenter>(),
    LoginContract.View {

    /**
     * One presenter per activity instance; every request from this screen goes through it and
     * comes back through the View callbacks below.
     */
    override var mPresenter: LoginPresenter = LoginPresenter()

    override fun changePasswordResponse() {
    }

    /**
     * Reports the missing connection in a single-button alert whose second text is left empty.
     */
    override fun showOfflineData() {

        showSingleButtonAlert(
            R.string.internet_connection_unavailable,
            ""
        )
    }

    /**
     * Reached once the confirmed site choice succeeds; the site details from the reply are saved
     * before leaving, and finish() removes the login screen from the back stack.
     */
    override fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse) {

        SilaUtils.saveSiteDetails(this, userLoginSiteResponse.data)

        startActivity(Intent(this, DownloadEmployeesActivity::class.java))
        finish()
    }

    /**
     * Stores the auditor flag as an integer under is_employee_audit; its request is sent right
     * after the picker opens, so this can arrive while the picker is still showing.
     */
    override fun showEmployeeAuditOrNot(employeeAuditOrNotBaseResponse: EmployeeAuditOrNotBaseResponse) {

        SharedPreferenceUtils.writeInteger(
            this,
            "is_employee_audit",
            employeeAuditOrNotBaseResponse.isAuditor
        )
    }

    /**
     * Routes a login reply to one of three outcomes: a forced password change, a saved session
     * plus site picker, or a message when the user has no sites or none of roles 1 to 4.
     */
    override fun showLoginStatus(loginResponse: ApiBaseResponse) {

        // Without a reset limit, or once it is exceeded, the user has to set a new password first
        if (loginResponse.data.password_reset_limit == null || loginResponse.data.password_updated > loginResponse.data.password_reset_limit.toInt()) {
            // Example: a reset limit of "3" with password_updated 4 lands here, while a value of 3
            // or less falls through to the role check.
            val intent = Intent(this, ForgetPasswordActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // ForgetPasswordActivity receives the token already prefixed with "bearer ", together
            // with the user id.
            val authTokenWithBearer = "bearer " + loginResponse.data.token
            val bundle = Bundle()
            bundle.putString("user_id", loginResponse.data.user_id)
            bundle.putString("token", authTokenWithBearer)
            intent.putExtras(bundle)

            startActivity(intent)
            overridePendingTransition(R.anim.frag_enter, R.anim.frag_exit)
        } else {

            // Only users holding at least one of roles 1, 2, 3 or 4 get past here; any other role
            // list ends in the permission message.
            if (loginResponse.data.roles.contains(1) || loginResponse.data.roles.contains(2) || loginResponse.data.roles.contains(3)
                || loginResponse.data.roles.contains(4)
            ) {

                // A null or empty site list stops the flow before anything is written to shared
                // preferences.
                if (loginResponse.data.sites != null && loginResponse.data.sites.size > 0) {

                    val authTokenWithBearer = "bearer " + loginResponse.data.token
                    // The first listed role is stored as user_role, even when the allowed role
                    // sits later in the list.
                    val selectedRole = loginResponse.data.roles[0]
                    val permissions = loginResponse.data.permissions

                    // The session is saved before a site is chosen, so is_login and auth_token
                    // already hold values while the picker is open.
                    SharedPreferenceUtils.writeBoolean(
                        this,
                        "is_login",
                        true
                    )
                    SharedPreferenceUtils.writeString(
                        this,
                        "auth_token",
                        authTokenWithBearer
                    )

                    // A default site_code from the first site; the OK handler overwrites it with
                    // the chosen site.
                    SharedPreferenceUtils.writeString(
                        this,
                        "site_code",
                        loginResponse.data.sites[0].site_code
                    )
                    SharedPreferenceUtils.writeString(
                        this,
                        "user_id",
                        loginResponse.data.user_id
                    )
                    SharedPreferenceUtils.writeString(
                        this,
                        "user_name",
                        loginResponse.data.user_name
                    )
                    SharedPreferenceUtils.writeInteger(
                        this,
                        "user_role",
                        selectedRole
                    )

                    // Only role 2 together with permission 19 grants editing; every other case
                    // writes false, so a value left from an earlier login is replaced.
                    if (selectedRole == 2 && permissions.contains(19)) {
                        SharedPreferenceUtils.writeBoolean(
                            this,
                            "edit_permission",
                            true
                        )

                    } else {
                        SharedPreferenceUtils.writeBoolean(
                            this,
                            "edit_permission",
                            false
                        )
                    }
                    val sites = ArrayList<String>()
                    for (site in loginResponse.data.sites) {
                        sites.add(site.site_name)
                    }
                    val listItems: Array<out String> = sites.toTypedArray()

                    var selectedSitePosition = 0
                    var selectedSite: ArrayList<LoginSite> = ArrayList()
                    val mBuilder = AlertDialog.Builder(this)
                    mBuilder.setTitle(getString(R.string.select_site_title))

                    val inflater = getContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogView = inflater.inflate(R.layout.layout_alert_choice_autocomplete, null)
                    val etSearch = dialogView.findViewById<EditText>(R.id.et_search)
                    val radioGroup = dialogView.findViewById<RadioGroup>(R.id.rg_list)


                    // Each button gets a freshly generated id, so the checked id can be found
                    // again with findViewById in the OK handler.
                    for (siteName in listItems) {

                        val radioButton = RadioButton(this)
                        radioButton.id = View.generateViewId()
                        radioButton.text = siteName
                        radioButton.textSize = 18f
                        radioGroup.addView(radioButton)
                    }

                    etSearch.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }

                        // Each edit rebuilds the whole list, removing and recreating every button,
                        // which also clears the current check. Matching is a case-insensitive
                        // substring test, so typing "nor" keeps "North Depot", and an empty field
                        // shows every site again.
                        override fun afterTextChanged(s: Editable?) {

                            radioGroup.removeAllViews()
                            for (siteName in listItems) {
                                if (!TextUtils.isEmpty(s)) {
                                    if (siteName.toLowerCase()
                                            .contains(s.toString().toLowerCase())
                                    ) {
                                        val radioButton = RadioButton(getContext())
                                        radioButton.id = View.generateViewId()
                                        radioButton.text = siteName
                                        radioButton.textSize = 18f
                                        radioGroup.addView(radioButton)
                                    }
                                } else {
                                    val radioButton = RadioButton(getContext())
                                    radioButton.id = View.generateViewId()
                                    radioButton.text = siteName
                                    radioButton.textSize = 18f
                                    radioGroup.addView(radioButton)
                                }
                            }
                        }

                    })

                    mBuilder.setView(dialogView)

                    val dialog = mBuilder.create()
                    // Neither Back nor a tap outside closes the picker, so the OK button is the
                    // only way out.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.button_ok)
                    ) { dialog, which ->

                        try {
                            // With nothing checked, the first site of the reply is used.
                            if (radioGroup.checkedRadioButtonId != -1) {
                                val id = radioGroup.checkedRadioButtonId
                                val radioButton =
                                    radioGroup.findViewById<View>(id) as RadioButton
                                val idx: Int? = radioGroup.indexOfChild(radioButton)
                                selectedSitePosition = idx ?: 0
                                // The checked button is mapped back to a LoginSite by name, and
                                // selectedSite[0] below takes the first site with that name.
                                selectedSite = loginResponse.data.sites.filter {
                                    it.site_name == radioButton.text
                                } as ArrayList<LoginSite>
                            } else {
                                selectedSite.add(loginResponse.data.sites[0])
                            }
                        } catch (e: Exception) {
                            // An exception here is only printed, and selectedSite keeps whatever
                            // it held before.
                            System.out.print(e)
                        }


                        // Site id and user id arrive as strings and are converted with toInt();
                        // the reply goes to showSiteSelectionStatus.
                        mPresenter.siteSelection(
                            authTokenWithBearer,
                            selectedSite[0].site_id.toInt(),
                            loginResponse.data.user_id.toInt()
                        )

                        SharedPreferenceUtils.writeString(
                            this,
                            "site_code",
                            selectedSite[0].site_code
                        )
                    }
                    dialog.show()

                    // Sent right after the picker is shown rather than after a site is picked,
                    // using the same prefixed token.
                    mPresenter.getEmployeeAuditOrNot(
                        authTokenWithBearer
                    )
                } else {
                    showMessage(getString(R.string.no_sites_allocated))
                }
            } else {
                showMessage("User does not  have permissions")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val loginButton = findViewById<Button>(R.id.login_button)
        // The listener property is initialised during construction, before onCreate runs, so it is
        // already set here.
        loginButton.setOnClickListener(onLoginButtonClickListener)
    }


    private val onLoginButtonClickListener = View.OnClickListener {

        val emailET = findViewById<AppCompatEditText>(R.id.user_id)
        val email = emailET.text.toString()

        val passwordET = findViewById<AppCompatEditText>(R.id.password)
        val password = passwordET.text.toString()

        // Username is checked before password, so with both fields empty only the username toast
        // appears.
        if (TextUtils.isEmpty(email)) {

            showToast(getString(R.string.enter_username))
        } else if (TextUtils.isEmpty(password)) {

            showToast(getString(R.string.enter_password))

        } else {

            if (SilaUtils.isInternetConnectionAvailable(this)) {
                // The push token is saved as device_id before login because LoginPresenter.login
                // reads device_id from shared preferences. Login is only sent from the success
                // listener, so a failed token fetch sends no request.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->

                    SharedPreferenceUtils.writeString(
                        this,
                        "device_id",
                        token
                    )
                    mPresenter.login(email, password)
                }

            } else {

                showToast("Please go to online")

            }

        }

    }

}
