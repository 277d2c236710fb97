/*
 * Reads resolve against the fragment's current view through requireView, so they fail before
 * onCreateView and after onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_audit_site_selection

import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.alvivio.R

/** The views of fragment_audit_site_selection that the code reads from its fragment. */
val Fragment.btn_go: AppCompatButton get() = requireView().findViewById(R.id.btn_go)
val Fragment.site_name_tv: AutoCompleteTextView get() = requireView().findViewById(R.id.site_name_tv)
val Fragment.sitecode_selection_tv: AutoCompleteTextView get() = requireView().findViewById(R.id.sitecode_selection_tv)
