/*
 * Each property calls requireView anew, so it works only while the fragment has a view; outside
 * that span requireView throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_add_employee

import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.alvivio.R

/** The views of fragment_add_employee that the code reads from its fragment. */
val Fragment.addOnboardingEmp: Button get() = requireView().findViewById(R.id.addOnboardingEmp)
val Fragment.calendar_selcted_month: AppCompatTextView get() = requireView().findViewById(R.id.calendar_selcted_month)
val Fragment.search_icon: ImageView get() = requireView().findViewById(R.id.search_icon)
