/*
 * Runs a three-step employee onboarding wizard in a ViewPager: personal details, address, and bank
 * details with uploads. All three step fragments share one EmployeeOnboardingDetails object that
 * they fill in. The Next button validates the visible step before moving on, and on the last step
 * it asks the presenter to save that object. The presenter answers through the contract callbacks:
 * one shows a confirmation and then finishes, one enables the button again after a failure, and
 * one rebuilds the steps from fetched details. Tabs cannot be tapped, and a forward swipe away
 * from an invalid step is pulled back.
 */
package com.alvivio.ui.onboard

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alvivio.R
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.mvp.BaseMvpActivity
import com.alvivio.utils.AppConstants
import com.alvivio.utils.SilaUtils
import kotlinx.android.synthetic.main.activity_employee_onboard.*

class EmployeeOnboardActivity:  BaseMvpActivity<EmployeeOnboardContract.View, EmployeeOnboardContract.Presenter>(),
    EmployeeOnboardContract.View {

    protected override var mPresenter: EmployeeOnboardContract.Presenter = EmployeeOnboardPresenter()
    // A single instance handed to every step fragment, so entries made on each page collect here
    // and the last step saves them together.
    val data = EmployeeOnboardingDetails()
    private var employeeDetailsPrevious: EmployeeDetailsResponse?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_onboard)
        processIntent()
    }

    private fun processIntent() {
        // The extra keyed "employee_id" carries a whole EmployeeDetailsResponse, not an id; when
        // it is absent the fragments get null and start empty.
        val employeeDetails : EmployeeDetailsResponse? = intent?.getParcelableExtra("employee_id")
        if(employeeDetails != null){
            employeeDetailsPrevious =  employeeDetails
        }
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        view_pager.adapter = viewPagerAdapter
        viewPagerAdapter.addFrag(PersonalFragment(data, employeeDetailsPrevious), "Personal Details")
        viewPagerAdapter.addFrag(AddressOnboardFragment(data, employeeDetailsPrevious), "Address")
        viewPagerAdapter.addFrag(UploadOnboardFragment(data, employeeDetailsPrevious), "Bank Details")
        // With three pages, a limit of 2 keeps every step alive, so the validation lookups find
        // the live fragment holding the entered values.
        view_pager.offscreenPageLimit = 2
        tl_steps.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                try {
                    // Position 2 is the last step, so its button reads Submit instead of Next.
                    if (position != 2) {
                        btn_nxt.text = getString(R.string.question_next)
                    } else {
                        btn_nxt.text = getString(R.string.checklist_submit)
                    }
                    // During a forward swipe from page 0, currentItem can already be 1 while
                    // position is still 0; the page being left is then validated, and the pager is
                    // put back on it if validation fails.
                    if (view_pager.currentItem == position + 1) {
                        if (!validateEmployeeDetails(position)) {
                            view_pager.currentItem = position
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageSelected(position: Int) {
            }

        })
        setOnClickListner()
    }

    private fun setOnClickListner() {
        btn_nxt.setOnClickListener {
            try {
                if (view_pager.currentItem != 2) {
                    if (validateEmployeeDetails(view_pager.currentItem)) {
                        view_pager.setCurrentItem(view_pager.currentItem + 1)
                    }
                } else if(view_pager.currentItem == 2 ) {
                    if (validateEmployeeDetails(view_pager.currentItem)) {
                        // Disabled before the save call so repeated taps cannot send the same
                        // details twice; a failed upload or save enables it again.
                        btn_nxt.isEnabled = false
                        btn_nxt.isClickable = false
                        mPresenter.saveEmployeeOnboardingDetails(data, context)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The TabLayout's first child holds one view per tab; making each of them non-clickable
        // means a tab tap can never skip a step's validation.
        val tabStrip: LinearLayout = (tl_steps.getChildAt(0)) as LinearLayout
        tabStrip.isEnabled = true
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isClickable = false
        }
    }

    private fun validateEmployeeDetails(currentPage: Int) : Boolean {
        when(currentPage){
            0 -> {
                // instantiateItem returns the fragment the pager already holds for that position,
                // so the check runs on the page the user filled in; any position outside 0 to 2
                // counts as valid.
                return (view_pager.adapter?.instantiateItem(view_pager,0) as PersonalFragment).validatePersonalDetails()
            }
            1 -> {
                return (view_pager.adapter?.instantiateItem(view_pager,1) as AddressOnboardFragment).validateAddress()
            }
            2 -> {
                return (view_pager.adapter?.instantiateItem(view_pager,2) as UploadOnboardFragment).validateuploadDetails()
            }
        }
        return true
    }

    fun addHomeFragment(fragment: Fragment) {
        SilaUtils.addFragment(this, fragment_container.id, fragment, true, AppConstants.ANIMATION_NONE)
    }

    override fun showOfflineData() {
    }

    override fun getEmployeeOnboardingResponse(body: ApiBaseResponse?) {
        // The activity finishes only when the dialog's callback runs, not as soon as the save
        // succeeds.
        alertDialog("submited ","ok", "", { _: Int -> finish() })
    }

    override fun onEmployeeOnboardingFailed() {
        // Undoes the disabling done on submit so the user can send the details again.
        btn_nxt.isEnabled = true
        btn_nxt.isClickable = true
    }

    override fun onEmployeeDetailsResponse(response: EmployeeDetailsResponse?) {

        // Replaces the three steps with fragments built from the fetched details; the pager drops
        // the old ones. They still write into the same data object.
        viewPagerAdapter.removeAll()
        viewPagerAdapter.addFrag(PersonalFragment(data, response), "Personal Details")
        viewPagerAdapter.addFrag(AddressOnboardFragment(data, response), "Address")
        viewPagerAdapter.addFrag(UploadOnboardFragment(data, response), "Bank Details")
    }

    private lateinit var viewPagerAdapter: ViewPagerAdapter

    class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        /**
         * Kept in step with mFragmentTitleList: each addFrag appends to both, so index i gives a
         * fragment and its tab title.
         */
        private val mFragmentList = mutableListOf<Fragment>()
        private val mFragmentTitleList = mutableListOf<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
            notifyDataSetChanged()
        }

        fun removeAll() {
            mFragmentList.clear()
            mFragmentTitleList.clear()
            notifyDataSetChanged()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }

        // A page is known by its fragment, not its position, so the fragments that replace the
        // list get pages of their own instead of the ones the pager already holds.
        override fun getItemId(position: Int): Long {
            return mFragmentList[position].hashCode().toLong()
        }

        override fun getItemPosition(item: Any): Int {
            // Fragments dropped by removeAll report POSITION_NONE, so the pager destroys their
            // pages after notifyDataSetChanged.
            return if (mFragmentList.contains(item)) POSITION_UNCHANGED else POSITION_NONE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any alert dialog still open so it does not outlive the activity.
        alertDialog?.dismiss()
    }
}
