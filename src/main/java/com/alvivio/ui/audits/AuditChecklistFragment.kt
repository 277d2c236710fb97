/*
 * Shows an audit's questions as pages in a ViewPager with numbered tabs, one AuditQuestionFragment
 * per entry in data.question_data, and puts the site name and code in the header. onViewCreated
 * builds the pages, links the tabs, fills the header and then locks every tab. Tabs are unlocked
 * again only by the page-scroll listener and by onClickNext, which question pages call back into.
 * While the shown page has no answer and isUploadRequired holds, scrolling snaps back to it, so
 * the user cannot move on. Tab views are reached as children of the LinearLayout at index 0 of the
 * TabLayout.
 */
package com.alvivio.ui.audits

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
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreQuestionItem
import com.alvivio.mvp.BaseMvpFragment

/**
 * data supplies both the pages and the header; siteId is passed unchanged to every question page.
 */
class AuditChecklistFragment(var data: AuditScoreChecklist?, val siteId: Int) :
    BaseMvpFragment<AuditChecklistContract.View, AuditChecklistContract.Presenter>(),
    AuditChecklistContract.View, AuditQuestionFragment.OnQuestionClickListerner {
    override var mPresenter: AuditChecklistContract.Presenter = AuditChecklistPresenter()

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this(null, 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audit_question_checklist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: it closes itself and
        // the screens opened from it.
        if (savedInstanceState != null) {
            fragmentManager?.popBackStack(javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        val mViewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        setupViewPager(mViewPager)
        val mTabLayout = requireView().findViewById<TabLayout>(R.id.tl_question)
        // Linking the tabs creates the tab views that setListner then locks, so this must run
        // before setListner.
        mTabLayout.setupWithViewPager(requireView().findViewById(R.id.view_pager))
        setHeaderData()
        setListner()
    }

    private lateinit var mViewPagerAdapter: QuestionViewPageAdapter
    private fun setupViewPager(viewPager: ViewPager) {
        mViewPagerAdapter = QuestionViewPageAdapter(childFragmentManager)
        viewPager.adapter = mViewPagerAdapter

        // Titles are 1-based, so question index 0 becomes page "1"; the last-page flag is true
        // only for index size - 1, e.g. index 4 of 5 questions.
        data?.question_data?.forEachIndexed { index, _ ->
            val pos = index + 1
            mViewPagerAdapter.addFrag(
                AuditQuestionFragment(
                    data?.question_data!!,
                    pos,
                    (index == data!!.question_data?.size?.minus(1)),
                    this,
                    data,
                    siteId
                ), pos.toString()
            )
        }
        mViewPagerAdapter.notifyDataSetChanged()
        requireView().findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    pagePosition: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // While the page has no answer and still needs an upload, the pager is set
                    // back to this page on every scroll step, which stops a swipe to the next
                    // question.
                    if (data?.question_data?.get(pagePosition)?.answer.isNullOrEmpty() && isUploadRequired(
                            data?.question_data?.get(
                                pagePosition
                            )
                        )
                    ) {
                        requireView().findViewById<ViewPager>(R.id.view_pager)
                            .setCurrentItem(pagePosition)
                    } else {
                        // Tab views are the children of the TabLayout's first child, a
                        // LinearLayout, in page order.
                        val mTabStrip =
                            requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(
                                0
                            ) as LinearLayout

                        mTabStrip.getChildAt(pagePosition).isClickable = true
                        // Unlocks the current tab and the next one; getChildAt returns null past
                        // the last tab, which the null check covers, e.g. page index 3 of 5 makes
                        // tabs 3 and 4 clickable.
                        if ((pagePosition + 1) <= mTabStrip.childCount) {
                            if ((mTabStrip.getChildAt((pagePosition + 1)) != null)) {
                                if (!mTabStrip.getChildAt((pagePosition + 1)).isClickable) {
                                    mTabStrip.getChildAt((pagePosition + 1)).isClickable = true
                                }
                            }
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {}
            })
    }

    private fun setHeaderData() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_name_header).text =
            data?.site_name
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_code).text = data?.site_code
    }

    /**
     * True whenever capture_image is null or empty and is_captured is 1, 0 or null; a non-empty
     * image, or any other is_captured value, gives false.
     */
    private fun isUploadRequired(item: ScoreQuestionItem?): Boolean {
        if ((item?.is_captured == 1) && (item.capture_image.isNullOrEmpty())) {
            return true
        }

        if (((item?.is_captured ?: 0) == 0) && (item?.capture_image.isNullOrEmpty())) {
            return true
        }
        return false
    }

    /**
     * Inner class page adapter
     *
     */
    inner class QuestionViewPageAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        /**
         * Fragments and titles are kept in two parallel lists that addFrag grows together, so each
         * index is valid for both.
         */
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()

        override fun getCount(): Int = mFragmentList.size

        override fun getItem(position: Int): Fragment = mFragmentList[position]


        fun addFrag(fragment: AuditQuestionFragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? = mFragmentTitleList[position]
    }

    private fun setListner() {
        val mTabStrip =
            requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(0) as LinearLayout
        mTabStrip.isEnabled = true

        // Every tab starts locked; only the scroll listener and onClickNext make tabs clickable
        // again.
        for (i in 0 until mTabStrip.getChildCount()) {
            mTabStrip.getChildAt(i).isClickable = false
        }
    }

    /**
     * Opens page index qNo and unlocks tabs qNo - 1 and qNo, e.g. qNo 2 shows the third page and
     * makes the second and third tabs clickable.
     */
    override fun onClickNext(qNo: Int) {
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(qNo)
        val mTabStrip =
            requireView().findViewById<TabLayout>(R.id.tl_question).getChildAt(0) as LinearLayout
        mTabStrip.getChildAt((qNo - 1)).isClickable = true
        if (!mTabStrip.getChildAt((qNo)).isClickable)
            mTabStrip.getChildAt((qNo)).isClickable = true
    }

    /**
     * No offline data is shown on this screen; the callback does nothing.
     */
    override fun showOfflineData() {

    }
}
