package kotlinx.android.synthetic.main.activity_on_boarding_employees_list.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R

/** The views of activity_on_boarding_employees_list that the code reads from its root view. */
val View.back_icon: ImageView get() = findViewById(R.id.back_icon)
val View.filter: TextView get() = findViewById(R.id.filter)
val View.no_data_available_header: TextView get() = findViewById(R.id.no_data_available_header)
val View.rv_employees: RecyclerView get() = findViewById(R.id.rv_employees)
