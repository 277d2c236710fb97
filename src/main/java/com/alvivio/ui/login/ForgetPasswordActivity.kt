/*
 * Lets a user change their password, using the user id and token passed in the launching intent.
 * Three text watchers cross-check the old, new and confirm fields and set or clear error states on
 * their TextInputLayouts. The button calls LoginPresenter.changePassword only while none of the
 * three layouts has its error enabled. changePasswordResponse shows a message and opens the login
 * screen. The other view callbacks do nothing on this screen.
 */
package com.alvivio.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeAuditOrNotBaseResponse
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.mvp.BaseMvpActivity

class ForgetPasswordActivity: BaseMvpActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {
    override var mPresenter: LoginPresenter = LoginPresenter()
    var userId = ""
    var token = ""
    var oldPasswordData: AppCompatEditText? = null
    var newPasswordData: AppCompatEditText? = null
    var confirmPasswordData: AppCompatEditText? = null
    var changePasswordBtn: AppCompatButton? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // A missing extra leaves the value empty. An extra that is present but holds null becomes
        // the text "null" through toString().
        if (intent.hasExtra("user_id"))
            userId = intent.getStringExtra("user_id").toString()
        if (intent.hasExtra("token"))
            token = intent.getStringExtra("token").toString()
        oldPasswordData = findViewById(R.id.oldPassword)
        newPasswordData = findViewById(R.id.newPassword)
        confirmPasswordData = findViewById(R.id.cnf_password)
        changePasswordBtn = findViewById(R.id.chg_pass_btn)
        // If a field is not found, its !! throws and is logged here, and the watchers after it
        // stay unregistered.
        try{
            oldPasswordData!!.addTextChangedListener(oldTextWatcher)
            newPasswordData!!.addTextChangedListener(newTextWatcher)
            confirmPasswordData!!.addTextChangedListener(confirmTextWatcher)
        } catch (exception: Exception){
            exception.printStackTrace()
        }
        // Only the error flags are checked, so fields never typed into carry no error and pass.
        // The confirm text is never sent and only gates the click through its layout's error.
        changePasswordBtn!!.setOnClickListener {
            if(!findViewById<TextInputLayout>(R.id.old_password_layout_name).isErrorEnabled &&
                    !findViewById<TextInputLayout>(R.id.new_password_layout_name).isErrorEnabled &&
                    !findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).isErrorEnabled) {
                // The same id and passwords go to the presenter both as separate arguments and
                // inside this map.
                val param = HashMap<String, String>()
                param["id"] = userId
                param["old"] = oldPassword
                param["new"] = newPassword
                mPresenter.changePassword(token,oldPassword,newPassword,userId,param)
            }
        }
    }

    /**
     * Each getter reads the field's current text on every access. A null field yields "null",
     * because toString() is called on a nullable value.
     */
    private val oldPassword: String
        get() {
            return oldPasswordData?.text.toString()
        }

    private val newPassword: String
        get() {
            return newPasswordData?.text.toString()
        }

    private val confirmPassword: String
        get() {
            return confirmPasswordData?.text.toString()
        }

    override fun changePasswordResponse() {
        showMessage("password changed")
        launchLoginActivity()
    }

    override fun showLoginStatus(loginResponse: ApiBaseResponse) {

    }

    override fun showOfflineData() {

    }

    override fun showSiteSelectionStatus(userLoginSiteResponse: UserLoginSiteResponse) {

    }

    override fun showEmployeeAuditOrNot(employeeAuditOrNotBaseResponse: EmployeeAuditOrNotBaseResponse) {
    }

    /**
     * Each watcher compares its own field with the current text of another field. It runs only
     * when its own field changes, so each of the old and new watchers clears both "same" errors
     * once the two fields differ.
     */
    var oldTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
           // An empty old password never raises the "same" error, even when the new password is
           // also empty. When old and new differ, the new-field error is cleared too.
           if (s.toString() == newPassword && s != null && s.isNotEmpty()) {
               findViewById<TextInputLayout>(R.id.old_password_layout_name).error = "old password and new password are same"
               findViewById<TextInputLayout>(R.id.old_password_layout_name).isErrorEnabled = true
            }else{
               findViewById<TextInputLayout>(R.id.old_password_layout_name).error = ""
               findViewById<TextInputLayout>(R.id.old_password_layout_name).isErrorEnabled = false
               findViewById<TextInputLayout>(R.id.new_password_layout_name).error = ""
               findViewById<TextInputLayout>(R.id.new_password_layout_name).isErrorEnabled = false
           }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * This watcher also owns the confirm check, because editing the new field can break or restore
     * the new/confirm match without the confirm watcher running.
     */
    var newTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
           // s.toString() runs before the null check, so a null s becomes "null" and is then
           // rejected by s != null. For example, old "abc" and a new field typed to "abc" sets the
           // error on the new layout.
           if(s.toString() == oldPassword
                    && s != null
                    && s.isNotEmpty()){
               findViewById<TextInputLayout>(R.id.new_password_layout_name).isErrorEnabled = true
               findViewById<TextInputLayout>(R.id.new_password_layout_name).error = "Old password and New passwords are same"
            }else{
               findViewById<TextInputLayout>(R.id.new_password_layout_name).isErrorEnabled = false
               findViewById<TextInputLayout>(R.id.new_password_layout_name).error = ""
               findViewById<TextInputLayout>(R.id.old_password_layout_name).error = ""
               findViewById<TextInputLayout>(R.id.old_password_layout_name).isErrorEnabled = false
           }
           // An empty match does not count here. With new "abc" and confirm still empty, the
           // confirm error is set, so the button stays blocked until confirm is typed to match.
           if(s.toString() == confirmPassword && s.toString().isNotEmpty()){
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).isErrorEnabled = false
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).error = ""
           }else{
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).isErrorEnabled = true
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).error = "New password and confirm passwords are not same"
           }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * This watcher runs only on confirm edits. A mismatch caused by a later edit to the new field
     * is caught by the new watcher.
     */
    var confirmTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
           // Unlike the new watcher, an empty confirm clears the error here. With new "abc" and
           // confirm "", no error shows until the new field changes again.
           if(s.toString() != newPassword && s.toString().isNotEmpty()){
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).isErrorEnabled = true
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).error = "New password and confirm passwords are not same"
           }else{
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).isErrorEnabled = false
               findViewById<TextInputLayout>(R.id.cnfPassword_layout_name).error = ""
           }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
}
