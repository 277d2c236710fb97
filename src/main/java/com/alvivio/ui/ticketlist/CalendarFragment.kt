/*
 * Shows a date picker dialog seeded from a day, month and year passed in its arguments, and can
 * bound the selectable range at the moment the dialog is built. The static instance method packs
 * the arguments. onCreateDialog reads them back and builds the dialog with this fragment as its
 * date-set callback. onDateSet then forwards the picked date to whatever OnDateSelected was
 * registered with setDateChangeListener. The listener lives only in a field and is not kept in the
 * arguments.
 */
package com.alvivio.ui.ticketlist

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

class CalendarFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    private var mOnDateSelected: OnDateSelected? = null

    companion object {

        const val DAY = "day"
        const val MONTH = "month"
        const val RESTRICT_PERVIOUS_DATE = "restrict_previous_date"
        const val RESTRICT_FUTURE_DATE = "restrict_future_date"
        const val YEAR = "year"

        fun instance(dayOfMonth: Int, monthOfYear: Int, year: Int, restrictPreviousDate: Boolean = false, restrictFutureDate: Boolean = false): CalendarFragment {
            val fragment = CalendarFragment()
            val bundle = Bundle()
            bundle.putInt(DAY, dayOfMonth)
            bundle.putInt(MONTH, monthOfYear)
            bundle.putInt(YEAR, year)
            bundle.putBoolean(RESTRICT_PERVIOUS_DATE, restrictPreviousDate)
            bundle.putBoolean(RESTRICT_FUTURE_DATE, restrictFutureDate)

            fragment.arguments = bundle
            return fragment
        }
    }

    fun setDateChangeListener(onDateSelected: OnDateSelected) {
        mOnDateSelected = onDateSelected
    }

    /**
     * Month arrives zero-based from the picker and is passed on unchanged; with no listener set
     * the selection is dropped.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        if (null != mOnDateSelected) {
            mOnDateSelected!!.selectedDate(year, month, dayOfMonth)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fallbacks are used only when the arguments Bundle itself is missing; a present
        // Bundle without a key yields 0 from getInt instead.
        val dialog = DatePickerDialog(requireActivity(), this, arguments?.getInt(YEAR) ?: 2020, arguments?.getInt(MONTH)
                ?: 9, arguments?.getInt(DAY)
                ?: 1)
        // Uses else-if, so when both flags are true only minDate is applied and past days are
        // blocked while future days stay open.
        arguments?.getBoolean(RESTRICT_PERVIOUS_DATE).apply {
            if (this == true) {
                dialog.datePicker.minDate = System.currentTimeMillis()
            } else if (arguments?.getBoolean(RESTRICT_FUTURE_DATE) == true) {
                dialog.datePicker.maxDate = System.currentTimeMillis()
            }
        }

        return dialog
    }

    interface OnDateSelected {
        fun selectedDate(year: Int, month: Int, dayOfMonth: Int)
    }
}
