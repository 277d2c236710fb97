/*
 * Shows a filter panel for a ticket list. It pre-fills two date fields and two radio groups from
 * the fragment arguments, and lets the user pick dates through a CalendarFragment dialog. Apply
 * hands the start date, end date, status label and priority label to onClickEvent, then pops the
 * back stack. Cancel only pops the back stack. The listeners hold the chosen labels in
 * checkedStatus and checkedPriorityStatus, and the pre-fill step relies on those listeners already
 * being attached.
 */
package com.alvivio.ui.ticketlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.appcompat.widget.AppCompatEditText

import com.alvivio.R
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.checklist.QuestionContract
import com.alvivio.ui.checklist.QuestionPresenter

import kotlinx.android.synthetic.main.fragment_ticket_filter.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TicketFilterFragment : BaseMvpFragment<QuestionContract.View, QuestionContract.Presenter>() {

    /**
     * Both date pickers share this calendar. Each pick overwrites its day, month and year, then
     * formats it into the target field.
     */
    private val mTimeStamp: Calendar = Calendar.getInstance()
    override var mPresenter: QuestionContract.Presenter = QuestionPresenter()
    var toDate : String =""
    var fromDate : String=""
    var previousstatus : String=""
    var checkedStatus : String=""
    var checkedPriorityStatus : String=""
    var previouspriorityStatus : String=""
    /**
     * Receives start date, end date, status label and priority label in that order. The default
     * does nothing, so whoever opens this fragment must assign it before Apply is pressed.
     */
    var onClickEvent : (String,String,String,String) -> Unit = { startDate,endDate,status,priority -> }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ticket_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before setUi, so the radio checks made during pre-fill fire them
        // and fill checkedStatus and checkedPriorityStatus. Without this order, applying untouched
        // filters would send empty labels.
        setListner()
        setUi()
    }

    private fun setUi() {

        if(arguments!=null){
            // Date text is later parsed with the yyyy-MM-dd pattern. A non-empty value in another
            // form makes the parse in formatToCalendar throw when its picker opens.
            fromDate = arguments!!.getString("from_date","")
            toDate = arguments!!.getString("to_date","")
            // A missing key gives getInt's default of 0, which maps to an empty label, so no
            // button in that group gets checked.
            previousstatus = getPreviousStatus(arguments!!.getInt("status"))
            previouspriorityStatus = getPriorityStatus(arguments!!.getInt("priority"))

            et_start_date.setText(fromDate)
            et_end_date.setText(toDate)

            // Pre-select the radio buttons whose label matches the passed filter values
            for(i in 0..(radio_grp_priority.childCount-1)){
                val radioButton = radio_grp_priority.getChildAt(i) as RadioButton
                if(radioButton.text == previouspriorityStatus){
                    radioButton.isChecked = true
                }
            }
            for(i in 0..(radio_grp_status.childCount-1)){
                val radioButton = radio_grp_status.getChildAt(i) as RadioButton
                if(radioButton.text == previousstatus){
                    radioButton.isChecked = true
                }
            }
        }
    }

    private fun setListner() {

        btn_reset.setOnClickListener {
            et_end_date.setText("")
            et_start_date.setText("")
            radio_grp_status.clearCheck()
            radio_grp_priority.clearCheck()
            // These lines are needed because clearCheck reports a checked id of -1, which the
            // listeners skip, so the old labels would otherwise stay and be sent on Apply.
            checkedStatus =""
            checkedPriorityStatus = ""
        }

        start_date_layout.setOnClickListener {
            et_start_date.performClick()
        }

        end_date_layout.setOnClickListener {
            et_end_date.performClick()
        }

        et_start_date.setOnClickListener {
            showDatePicker(et_start_date)
        }

        et_end_date.setOnClickListener {
            showDatePicker(et_end_date)
        }

        btn_apply.setOnClickListener {

           // The dates go out as the field text, which is empty after a reset. The status and
           // priority are the stored labels, not ids.
           onClickEvent.invoke(et_start_date.text.toString(),et_end_date.text.toString(),checkedStatus,checkedPriorityStatus)
            fragmentManager?.popBackStack()
        }

        btn_cancle.setOnClickListener {
            fragmentManager?.popBackStack()
        }

        radio_grp_status.setOnCheckedChangeListener { group, checkedRadioId ->
            if(group?.checkedRadioButtonId == null || group?.checkedRadioButtonId!=-1){
                checkedStatus = group?.findViewById<RadioButton>(group?.checkedRadioButtonId!!)!!.text.toString()
            }
        }
        radio_grp_priority.setOnCheckedChangeListener { group, checkedRadioId ->
            if(group?.checkedRadioButtonId == null || group?.checkedRadioButtonId!=-1){
                checkedPriorityStatus = group?.findViewById<RadioButton>(group?.checkedRadioButtonId!!)!!.text.toString()
            }
        }

    }

    /**
     * Maps 3, 2 and 1 to the high, medium and low string resources. Any other value, including 0,
     * gives an empty string.
     */
    private fun getPriorityStatus(intPriority: Int): String {
        when (intPriority) {
            3 -> {
                return getString(R.string.high_lable)
            }
            2 -> {
                return getString(R.string.medium_lable)

            }
            1 -> {
                return getString(R.string.low_lable)
            }
            else -> {
                return ""
            }
        }
    }

    private fun showDatePicker(dateView : AppCompatEditText) {
        // The field's current text seeds the picker, and an empty field opens it at the current
        // date. Calendar.MONTH is zero-based, so text ending in -04-05 passes day 5 and month 3.
        val calendar = formatToCalendar(dateView.text.toString())
        CalendarFragment.instance(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.YEAR), false,true
        )
            .apply {
                setDateChangeListener(object : CalendarFragment.OnDateSelected {
                    override fun selectedDate(year: Int, month: Int, day: Int) {
                        mTimeStamp.set(Calendar.DAY_OF_MONTH, day)
                        mTimeStamp.set(Calendar.MONTH, month)
                        mTimeStamp.set(Calendar.YEAR, year)
                        dateView.setText(formatDate(mTimeStamp))
                    }
                })

            }.let { fragment ->
                activity?.supportFragmentManager?.let { fragment.show(it, "calendar") }
            }
    }

    private fun formatDate(calendar: Calendar): String {
        val curFormater = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return curFormater.format(calendar.time)
    }
    /**
     * parse sets the formatter's own calendar to the parsed date, and that calendar is returned.
     * The returned Date is not used.
     */
    private fun formatToCalendar(strDate: String): Calendar {
        if (strDate.isNotEmpty()) {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            format.parse(strDate)
            return format.calendar
        } else {
            return Calendar.getInstance()
        }
    }


    override fun showOfflineData() {}

    /**
     * Maps 1 to 4 onto fixed English labels that must match the status buttons' text. Any other
     * value gives an empty string.
     */
    private fun getPreviousStatus(intStatus: Int): String {
        when(intStatus) {
            1 -> {
                return "To do"
            }
            2 -> {
                return "In progress"
            }
            3 -> {
                return "Closed"
            }
            4 ->  {
                return "Delayed"
            }

                else -> {
                    return ""
                }
            }
    }
}
