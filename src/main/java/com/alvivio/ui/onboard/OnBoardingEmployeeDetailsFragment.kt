/*
 * Shows one onboarding request in a read-only detail screen. The employee given to the constructor
 * is held in a plain property, and onViewCreated copies its fields into the inflated layout's text
 * views. The status then picks the action label, its colour and whether the comment row stays
 * visible. Both back controls pop the fragment manager's back stack, which returns to the screen
 * underneath.
 */
package com.alvivio.ui.onboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.alvivio.model.EmployeeOnBoardDetails
import java.text.SimpleDateFormat

class OnBoardingEmployeeDetailsFragment(
    var employee: EmployeeOnBoardDetails? = null
) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_on_boarding_employee_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without its employee: back to the screen under it.
        val employee = employee ?: run {
            fragmentManager?.popBackStack()
            return
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = employee.employee_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_dob).text = employee.dob
        requireView().findViewById<AppCompatTextView>(R.id.tv_site).text = employee.site_code?.site_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_code).text = employee.site_code?.site_code
        requireView().findViewById<AppCompatTextView>(R.id.tv_designation).text = employee.get_designation?.name.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tv_request_raised).text =
            getDateFormate(employee.created_at)
        // Status: 0 = pending, 1 = accepted, 2 = rejected
        when {
            // Only status 2 leaves comment_layout visible, where it shows the reject reason. A
            // status outside 0 to 2 matches no branch, so tv_action keeps whatever text and colour
            // the layout defines.
            employee.status == 0 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).text = "Pending"
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).setTextColor(resources.getColor(R.color.colorAccent))
                requireView().findViewById<LinearLayout>(R.id.comment_layout).visibility = View.GONE
            }
            employee.status == 1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).text = "Accept"
                requireView().findViewById<LinearLayout>(R.id.comment_layout).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).setTextColor(resources.getColor(R.color.color_greenish_turquoise))
            }
            employee.status == 2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).text = "Reject"
                requireView().findViewById<AppCompatTextView>(R.id.tv_action).setTextColor(Color.RED)
                requireView().findViewById<AppCompatTextView>(R.id.tv_comment).text =
                    employee.reject_reasone?.reason_name
            }
        }

        // The action-by row is hidden both when action_taken is null and when its name is empty.
        // Otherwise the row shows that name.
        if (employee.action_taken?.name.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.action_taken_layout).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_action_by).text = employee.action_taken?.name
        }
        // The button and the back icon do the same thing.
        requireView().findViewById<AppCompatButton>(R.id.button_back).setOnClickListener {
            fragmentManager?.popBackStack()
        }
        requireView().findViewById<AppCompatImageView>(R.id.back_icon).setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    // Converts a "yyyy-MM-dd HH:mm:ss" timestamp into "dd MMM yyyy" for display
    private fun getDateFormate(createdDate: String?): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Both formatters use the default locale and time zone. Because parsing and formatting
        // share the same zone, the day shown matches the day in the input string. The month
        // abbreviation follows the device language.
        val date = simpleDateFormat.parse(createdDate)
        val outputFormat = SimpleDateFormat("dd MMM yyyy")
        // DateFormat.format accepts a Number as epoch milliseconds, so passing date.time gives the
        // same result as passing the Date itself.
        return outputFormat.format(date.time)
    }

}
