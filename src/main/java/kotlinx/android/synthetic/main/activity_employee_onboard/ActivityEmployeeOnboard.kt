/*
 * Each extension looks its view up again by id on every read, with nothing cached, so a read
 * repeats the search through the activity's current content.
 */
package kotlinx.android.synthetic.main.activity_employee_onboard

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.alvivio.R
import com.google.android.material.tabs.TabLayout

/** The views of activity_employee_onboard that the code reads from its activity. */
val Activity.btn_nxt: Button get() = findViewById(R.id.btn_nxt)
val Activity.fragment_container: FrameLayout get() = findViewById(R.id.fragment_container)
val Activity.tl_steps: TabLayout get() = findViewById(R.id.tl_steps)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
