/*
 * Shows a filter screen where the user picks an employee status and an optional start and end
 * date, then hands the choice to whoever set selectedOption. Fragment arguments prefill the date
 * fields and the matching radio button. Tapping either date field opens a CalendarFragment seeded
 * with that field's current text, and the picked day is written back as yyyy-MM-dd. OK checks that
 * the dates are both set or both empty and in order before calling the callback, while reset
 * clears the fields and the stored values.
 */
package com.alvivio.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.checklist.QuestionContract
import com.alvivio.ui.checklist.QuestionPresenter
import com.alvivio.ui.ticketlist.CalendarFragment
import kotlinx.android.synthetic.main.fragment_onboarding_employee_list_filter.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OnboardingEmployeeListFilter : BaseMvpFragment<QuestionContract.View, QuestionContract.Presenter>(){
    /**
     * Shared by both date pickers and never reset; only day, month and year are overwritten, so
     * the time of day stays as it was when the fragment was created.
     */
    private val mTimeStamp: Calendar = Calendar.getInstance()
    override var mPresenter: QuestionContract.Presenter = QuestionPresenter()

    /**
     * Receives the status code (0, 1, 2, or -1 when no radio button is checked) and the raw start
     * and end text, which may both be empty; the default does nothing.
     */
    var selectedOption: (Int, String, String) -> Unit = { _: Int, _: String, _: String -> }

    /**
     * Copied from the arguments in setupView and cleared by reset, but OK reads the edit texts
     * directly, not these fields.
     */
    var toDate: String = ""
    var fromDate: String = ""
    var previousstatus: String = ""

    companion object {
        /**
         * The same codes are read from the "status" argument and passed as the callback's first
         * value; getPreviousStatus turns them into radio labels.
         */
        const val IN_PROGRESS = 0
        const val APPROVED = 1
        const val REJECTED = 2
    }

    override fun showOfflineData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)= inflater.inflate(R.layout.fragment_onboarding_employee_list_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
        setupView()
        // Leaves the screen without calling selectedOption.
        cancle.setOnClickListener { fragmentManager?.popBackStack() }
        filter_ok.setOnClickListener { _ ->
            val validationMessage = validateFilter()
            if (validationMessage.isEmpty()) {
                val startDate = et_start_date.text.toString()
                val endDate = et_end_date.text.toString()
                // For example, with the rejected button checked and both dates empty, the callback
                // gets (2, "", "").
                when (emp_filter.checkedRadioButtonId) {
                    R.id.in_progress -> selectedOption(IN_PROGRESS, startDate, endDate)
                    R.id.approved -> selectedOption(APPROVED, startDate, endDate)
                    R.id.rejected -> selectedOption(REJECTED, startDate, endDate)
                    else -> selectedOption(-1, startDate, endDate)

                }
            } else {
                showMessage(validationMessage)
            }
        }
    }

    /**
     * Returns an empty string when the filter may be applied. Both dates empty passes, only one
     * filled names the missing one, and both filled goes on to the order check.
     */
    private fun validateFilter(): String {
        val startDate = et_start_date.text.toString()
        val endDate = et_end_date.text.toString()
        if (startDate.isEmpty() && endDate.isNotEmpty()) {
            return "Select START Date"
        } else if (startDate.isNotEmpty() && endDate.isEmpty()) {
            return "Select END Date"
        } else if (validateFilterDates()) {
            return "Start Date Should Be Less Than End Date "
        }
        return ""
    }

    /**
     * True only when the end is strictly before the start, so equal dates pass; for example, an
     * end one day earlier than the start returns true and blocks OK.
     */
    private fun validateFilterDates(): Boolean {
        val startDate = et_start_date.text.toString()
        val endDate = et_end_date.text.toString()
        if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
            val startD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(startDate)
            val endD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate)
            endD?.let {
                return endD.before(startD)
            }
        }
        return false
    }

    private fun setupView() {
        // Without arguments both fields stay empty and no status is checked.
        arguments?.let { mArgument ->
            fromDate = mArgument.getString("from_date", "")
            toDate = mArgument.getString("to_date", "")
            // Bundle.getInt returns 0 for a missing key, so an absent status preselects the
            // "Pending" label.
            previousstatus = getPreviousStatus(mArgument.getInt("status"))
            et_end_date.setText(toDate)
            et_start_date.setText(fromDate)

            // Check the radio button whose label matches the passed status
            for (i in 0..(emp_filter.childCount - 1)) {
                val radioBtn = emp_filter.getChildAt(i) as RadioButton

                if (radioBtn.text == previousstatus) {
                    radioBtn.isChecked = true
                }

            }

        }
    }

    private fun setupListener() {
        // Clears the screen only; selectedOption is not called until OK is pressed.
        reset_btn.setOnClickListener {
            et_start_date.setText("")
            et_end_date.setText("")
            emp_filter.clearCheck()
            fromDate = ""
            toDate = ""
            previousstatus = ""
        }
        // Forwards taps on the surrounding layouts so the whole field area opens the picker.
        start_date_layout.setOnClickListener { et_start_date.performClick() }
        end_date_layout.setOnClickListener { et_end_date.performClick() }

        et_start_date.setOnClickListener { view ->
            showDatePicker(view as AppCompatEditText)
        }

        et_end_date.setOnClickListener { view ->
            showDatePicker(view as AppCompatEditText)
        }
    }

    private fun showDatePicker(editText: AppCompatEditText) {
        val text = editText.text.toString()
        // Seeds the picker from the field's own text, so reopening it starts at the date already
        // chosen, or at today when the field is empty.
        val calendarTime = formatToCalendar(text)
        val fragment = CalendarFragment.instance(
            calendarTime.get(Calendar.DAY_OF_MONTH),
            calendarTime.get(Calendar.MONTH),
            calendarTime.get(Calendar.YEAR),
            false,
            true
        )
        fragment.setDateChangeListener(object :
            CalendarFragment.OnDateSelected {
            override fun selectedDate(year: Int, month: Int, dayOfMonth: Int) {
                mTimeStamp.set(Calendar.DATE, dayOfMonth)
                mTimeStamp.set(Calendar.MONTH, month)
                mTimeStamp.set(Calendar.YEAR, year)
                editText.setText(formatDate(mTimeStamp))
            }

        })
        // The picker is only shown while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let { fragment.show(it, "calendar") }
    }

    private fun formatDate(calendar: Calendar): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(calendar.time)
    }

    /**
     * An empty field, or a parse that yields null, falls back to the current time.
     */
    private fun formatToCalendar(text: String): Calendar {
        return if (text.isNotEmpty()) {
            val startD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text)
            Calendar.getInstance(Locale.getDefault()).apply {
                time = startD ?: Date()
            }
        } else {
            Calendar.getInstance(Locale.getDefault()).apply {
                time = Date()
            }
        }
    }

    /**
     * Labels must equal the radio button texts exactly for setupView to check one.
     */
    private fun getPreviousStatus(status : Int): String {
        return when(status) {
            IN_PROGRESS -> "Pending"
            APPROVED -> "Accept"
            REJECTED -> "Reject"
            else -> ""
        }

    }

}
