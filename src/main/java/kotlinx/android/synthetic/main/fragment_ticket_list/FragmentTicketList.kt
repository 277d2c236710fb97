/*
 * Each read looks its view up by id in the fragment's current view, via requireView. The receiver
 * type keeps these apart from the same-named View extension no_data_available_header of
 * activity_on_boarding_employees_list.
 */
package kotlinx.android.synthetic.main.fragment_ticket_list

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R

/** The views of fragment_ticket_list that the code reads from its fragment. */
val Fragment.tv_sitename: AppCompatTextView get() = requireView().findViewById(R.id.tv_sitename)
val Fragment.et_site_code: AppCompatTextView get() = requireView().findViewById(R.id.et_site_code)
val Fragment.bt_create_ticket: AppCompatButton get() = requireView().findViewById(R.id.bt_create_ticket)
val Fragment.bt_filter: AppCompatButton get() = requireView().findViewById(R.id.bt_filter)
val Fragment.rv_tickets: RecyclerView get() = requireView().findViewById(R.id.rv_tickets)
val Fragment.no_data_available_header: AppCompatTextView get() = requireView().findViewById(R.id.no_data_available_header)
