/*
 * The fragment must have a view when any of these is read, since requireView throws otherwise.
 * Each read repeats the search, so reading one view inside a loop searches the tree every time.
 */
package kotlinx.android.synthetic.main.fragment_audit_checklist

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R

/** The views of fragment_audit_checklist that the code reads from its fragment. */
val Fragment.tv_site_name: AppCompatTextView get() = requireView().findViewById(R.id.tv_site_name)
val Fragment.tv_site_code: AppCompatTextView get() = requireView().findViewById(R.id.tv_site_code)
val Fragment.checklist_recyclerview: RecyclerView get() = requireView().findViewById(R.id.checklist_recyclerview)
val Fragment.checklist_layout: LinearLayout get() = requireView().findViewById(R.id.checklist_layout)
val Fragment.tv_no_data_available: AppCompatTextView get() = requireView().findViewById(R.id.tv_no_data_available)
