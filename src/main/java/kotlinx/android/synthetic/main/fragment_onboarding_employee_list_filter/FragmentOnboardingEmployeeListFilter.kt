/*
 * Each property finds its view by id in the fragment's current view. Several of these names and
 * ids are shared with fragment_ticket_filter's properties in another package. Because both look up
 * the same ids, either import finds whichever view with that id the current fragment's layout
 * holds.
 */
package kotlinx.android.synthetic.main.fragment_onboarding_employee_list_filter

import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.google.android.material.textfield.TextInputLayout

/** The views of fragment_onboarding_employee_list_filter that the code reads from its fragment. */
val Fragment.cancle: Button get() = requireView().findViewById(R.id.cancle)
val Fragment.emp_filter: RadioGroup get() = requireView().findViewById(R.id.emp_filter)
val Fragment.end_date_layout: TextInputLayout get() = requireView().findViewById(R.id.end_date_layout)
val Fragment.et_end_date: AppCompatEditText get() = requireView().findViewById(R.id.et_end_date)
val Fragment.et_start_date: AppCompatEditText get() = requireView().findViewById(R.id.et_start_date)
val Fragment.filter_ok: Button get() = requireView().findViewById(R.id.filter_ok)
val Fragment.reset_btn: Button get() = requireView().findViewById(R.id.reset_btn)
val Fragment.start_date_layout: TextInputLayout get() = requireView().findViewById(R.id.start_date_layout)
