/*
 * These lookups take a root view rather than a fragment, for code that holds the inflated layout.
 * Each read searches that view's subtree by id again.
 */
package kotlinx.android.synthetic.main.fragment_add_employee.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R

/** The views of fragment_add_employee that the code reads from its root view. */
val View.add_employee_recycler_view: RecyclerView get() = findViewById(R.id.add_employee_recycler_view)
val View.no_employees_available: AppCompatTextView get() = findViewById(R.id.no_employees_available)
val View.search_edit_text: EditText get() = findViewById(R.id.search_edit_text)
val View.search_layout: LinearLayout get() = findViewById(R.id.search_layout)
