/*
 * Looks up the filter form's views by id on each read, through requireView, so they work only
 * while the fragment has a view. The date fields and their layouts use the same names and ids as
 * fragment_onboarding_employee_list_filter's properties, so the import alone decides which
 * declaration the code binds to.
 */
package kotlinx.android.synthetic.main.fragment_ticket_filter

import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.google.android.material.textfield.TextInputLayout

/** The views of fragment_ticket_filter that the code reads from its fragment. */
val Fragment.et_start_date: AppCompatEditText get() = requireView().findViewById(R.id.et_start_date)
val Fragment.et_end_date: AppCompatEditText get() = requireView().findViewById(R.id.et_end_date)
val Fragment.start_date_layout: TextInputLayout get() = requireView().findViewById(R.id.start_date_layout)
val Fragment.end_date_layout: TextInputLayout get() = requireView().findViewById(R.id.end_date_layout)
val Fragment.radio_grp_status: RadioGroup get() = requireView().findViewById(R.id.radio_grp_status)
val Fragment.radio_grp_priority: RadioGroup get() = requireView().findViewById(R.id.radio_grp_priority)
val Fragment.btn_reset: AppCompatButton get() = requireView().findViewById(R.id.btn_reset)
val Fragment.btn_apply: AppCompatButton get() = requireView().findViewById(R.id.btn_apply)
val Fragment.btn_cancle: AppCompatButton get() = requireView().findViewById(R.id.btn_cancle)
