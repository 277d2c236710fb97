/*
 * Shows a dialog in which the user picks one designation for an employee, whose code and name
 * arrive in the arguments as emp_code and emp_name. When the view is created it wires up the
 * dropdown list. It then asks DesignationPresenter for the site's designations, using the token,
 * site id and user id read from shared preferences. Results come back through
 * showSiteDesignationList and fill the adapter. Tapping a row stores its id and name and collapses
 * the list, and the add icon then dismisses the dialog and reports the choice to the target
 * fragment through EmployeeDesignation.
 */
package com.alvivio.ui.employee

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.DesignationBaseResponse
import com.alvivio.model.SiteDesignation
import com.alvivio.mvp.BaseMvpDialogFragment
import com.alvivio.ui.OnItemClickListener
import com.alvivio.utils.SharedPreferenceUtils

class ChooseDesignationDialogFragment :
    BaseMvpDialogFragment<DesignationContract.View, DesignationPresenter>(),
    DesignationContract.View {
    /**
     * Mirrors the adapter's data so a clicked position can be mapped back to its id and name; it
     * stays empty until the presenter responds.
     */
    private var designationsList: List<SiteDesignation> = ArrayList()
    private var mAdapter: ChooseDesignationAdapter? = null
    var callback: EmployeeDesignation? = null
    override var mPresenter: DesignationPresenter = DesignationPresenter()
    /**
     * Null until the user taps a row, and the add icon will not finish while it is null.
     */
    private var selectedDesignationId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_choose_designation, container)
    }

    override fun onResume() {
        super.onResume()
        // Size is set in onResume, once the dialog window exists: full width, and height from the
        // popup_height dimension.
        val window = dialog?.window!!
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = resources.getDimensionPixelSize(R.dimen.popup_height)
        window.attributes = params

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The callback comes only from the target fragment, so if that fragment does not implement
        // EmployeeDesignation, callback stays null.
        if (targetFragment is EmployeeDesignation) {
            callback = this.targetFragment as EmployeeDesignation
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)
        initViews()
        requireView().findViewById<AppCompatTextView>(R.id.employee_code).text = getString(R.string.emp_code,arguments!!.getString("emp_code"))
        requireView().findViewById<AppCompatTextView>(R.id.employee_name)!!.text = arguments!!.getString("emp_name")
        // site_id and user_id are stored as strings and parsed here, so a non-numeric value would
        // throw NumberFormatException.
        mPresenter.loadSiteDesignationList(
            SharedPreferenceUtils.readString(
                activity as Context,
                "auth_token"
            ), Integer.parseInt(
                SharedPreferenceUtils.readString(
                    activity as Context,
                    "site_id"
                )
            ),Integer.parseInt(SharedPreferenceUtils.readString(activity as Context,"user_id"))
        )

    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.designation_recycler_view).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mAdapter = ChooseDesignationAdapter()
        mAdapter!!.setOnItemClick(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes designationsList, which holds the same list the adapter
                // shows.
                selectedDesignationId = designationsList.get(position).designation_id
                requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv).text =  designationsList.get(position).designation_name
                requireView().findViewById<RecyclerView>(R.id.designation_recycler_view).visibility = View.GONE
                // Resets the arrow to point down to match the collapsed list.
                requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_drop_down,0)
               }

        })
        requireView().findViewById<RecyclerView>(R.id.designation_recycler_view).adapter = mAdapter
        // Toggles the designation list open and closed
        requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv)
            .setOnClickListener {
                if(requireView().findViewById<RecyclerView>(R.id.designation_recycler_view).visibility==View.VISIBLE) {
                    requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0)
                    requireView().findViewById<RecyclerView>(R.id.designation_recycler_view)
                        .visibility = View.GONE
                }else{
                    requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0)
                    requireView().findViewById<RecyclerView>(R.id.designation_recycler_view).visibility = View.VISIBLE
                }
            }
        requireView().findViewById<ImageView>(R.id.add_designation_icon).setOnClickListener{
            // With no designations loaded, tapping the add icon does nothing at all, not even a
            // toast.
            if(designationsList.size == 0){
                return@setOnClickListener
            }else if(selectedDesignationId == null){
                showToast(getString(R.string.select_designation))
            }else{
                // The name sent back is read from the label, which the row click set to the chosen
                // designation's name.
                dismiss()
                callback!!.onFinishEmployeeDesignationSelection(selectedDesignationId!!, requireView().findViewById<AppCompatTextView>(R.id.choose_designation_tv).text.toString())
            }
        }
    }


    override fun showOfflineData() {

    }

    override fun showSiteDesignationList(designation: DesignationBaseResponse) {
        designationsList = designation.data
        // An empty response clears designationsList but leaves the adapter's earlier rows on
        // screen, and only shows a toast.
        if (designationsList.size > 0) {
            mAdapter?.setDesignationsData(designation.data)
            mAdapter?.notifyDataSetChanged()

        } else {
            showToast(getString(R.string.designations_not_available))
        }
    }

    override fun noDesignationsFound(throwable: Throwable) {

    }

    /**
     * Implemented by the target fragment to receive the chosen designation's id and name.
     */
    interface EmployeeDesignation {
        fun onFinishEmployeeDesignationSelection(designationId: Int, designationName: String)
    }
}
