/*
 * Shows one checklist: header text from the response, and a ViewPager with one QuestionFragment
 * per question, with tabs numbered from 1. The response is read from the fragment arguments on
 * each access. All tabs start unclickable. They are unlocked as the user pages past answered
 * questions, or when a question page calls onClickNext. A scroll away from a page is undone while
 * that page has no answer and isUploadRequired holds.
 */
package com.alvivio.ui.checklist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.alvivio.R
import com.alvivio.mvp.BaseMvpFragment

import com.alvivio.model.ChecklistQuestion
import com.alvivio.model.ChecklistResponse

class ChecklistFragment():
    BaseMvpFragment<ChecklistContract.View, CheckPresenter>(), ChecklistContract.View,
    QuestionFragment.OnOperationsClickListerner {

    /** The checklist is kept in the arguments, so that a fragment the system recreates has it too. */
    constructor(checklistResponse: ChecklistResponse) : this() {
        arguments = Bundle().apply { putParcelable("checklist_response", checklistResponse) }
    }

    /**
     * Throws if the fragment has no arguments or the key is absent, for example when it was built
     * with the no-argument constructor alone.
     */
    val checklistResponse: ChecklistResponse get() = requireArguments().getParcelable("checklist_response")!!

    private lateinit var mViewPagerAdapter: ViewPagerAdapter
    override var mPresenter: CheckPresenter = CheckPresenter()
    var currentPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checklist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager : ViewPager = requireView().findViewById(R.id.view_pager)
        // The adapter must be filled before setupWithViewPager so that tabs are created from its
        // titles, and setListner runs last so that the tab strip already has children to lock.
        setupViewPager(viewPager)

        requireView().findViewById<TabLayout>(R.id.tl_question).setupWithViewPager(
            requireView().findViewById<ViewPager>(R.id.view_pager))

        setHeaderData(checklistResponse)
        setListner()
     }

    private fun setupViewPager(viewPager: ViewPager) {
        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        viewPager.adapter = mViewPagerAdapter

        for (i in checklistResponse.question_data.indices) {
            // Page index i becomes question number i + 1, and the flag is true only for the final
            // index; with three questions, i = 2 gives number 3 and true.
            val fragment = QuestionFragment(checklistResponse.checklist_id, checklistResponse, i + 1, (i == (checklistResponse.question_data.size-1)), this, checklistResponse.sub_location_id)
            mViewPagerAdapter.addFrag(fragment, "${i + 1}")
        }
        mViewPagerAdapter.notifyDataSetChanged()

        // onPageScrolled fires repeatedly during drags and settling, so the check below runs on
        // every scroll step for the page currently at the left edge.
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                val data = checklistResponse.question_data
                //stay on this page while its answer is empty and an upload is required
                if (data[position].answer.isNullOrEmpty() && isUploadRequired(data[position])) {
                    // Resetting currentItem pulls the pager back, which keeps the user on an
                    // unanswered page that still needs an upload.
                    requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = position
                }
                //unlock this tab and the next one
                else {
                    // The TabLayout's first child is taken as the strip that holds one view per
                    // tab, in page order.
                    val tabStrip: LinearLayout = requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(0) as LinearLayout
                    tabStrip.getChildAt(position).isClickable = true
                    // getChildAt returns null past the last child, so on the final page only its
                    // own tab is unlocked.
                    if (position+1 <= tabStrip.childCount && tabStrip.getChildAt(position + 1) != null &&
                        tabStrip.getChildAt(position + 1).isClickable == false) {
                        tabStrip.getChildAt(position + 1).isClickable = true
                    }
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {}
        })
    }

    private fun isUploadRequired(checklistQuestion: ChecklistQuestion) : Boolean {
        // Both branches need capture_image to be null or empty, so this is true only then and when
        // is_captured is 0 or 1; is_captured = 2 with no image gives false.
        return (checklistQuestion.is_captured == 1 && checklistQuestion.capture_image.isNullOrEmpty()) ||
                (checklistQuestion.is_captured == 0 && checklistQuestion.capture_image.isNullOrEmpty())
    }

    private fun setListner() {
        val tabStrip: LinearLayout = requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(0) as LinearLayout
        tabStrip.setEnabled(true)

        var count = tabStrip.childCount
        // Locking every tab stops the user from jumping ahead by tapping; pages are unlocked later
        // by scrolling or onClickNext.
        for (i in 0 until count) {
            tabStrip.getChildAt(i).isClickable = false
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in each belongs to page i and
     * addFrag must add to both.
     */
    class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList : MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList : MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    private fun setHeaderData(checklistResponse: ChecklistResponse) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_checklist_name).text = checklistResponse.checklist_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_code).text = checklistResponse.site_code
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_name).text = checklistResponse.site_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_sub_site_name).text = checklistResponse.sub_location_name
    }

    /**
     * qNo is the 1-based number of the calling question, so currentItem = qNo moves to the next
     * page; qNo = 2 moves to index 2 and unlocks tabs 1 and 2.
     */
    override fun onClickNext(qNo: Int) {
        //update ui
        requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = qNo
        val tabStrip: LinearLayout = requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(0) as LinearLayout
        tabStrip.getChildAt(qNo-1).isClickable = true
        if (tabStrip.getChildAt(qNo).isClickable == false) {
            tabStrip.getChildAt(qNo).isClickable = true
        }
    }

    override fun showOfflineData() {
    }
}
