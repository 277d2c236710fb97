package com.alvivio.ui.audits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager

import com.alvivio.R
import com.alvivio.model.AuditScoreChecklist
import com.alvivio.model.ScoreResponse
import com.alvivio.mvp.BaseMvpFragment

/**
 * The start screen's view. siteCode and checklistName are only displayed, and data and siteId
 * are passed on.
 */
class AuditcheckListStartFragment(val siteCode: String, val siteId: Int, val checklistName: String,val data:AuditScoreChecklist?,val reportResponse: ScoreResponse?): BaseMvpFragment<AuditStartContract.View, AuditStartContract.Presenter>(), AuditStartContract.View {

    override var mPresenter: AuditStartContract.Presenter = AuditStartPresenter()

    /** The no-argument path the system uses to recreate this screen; its values are not kept. */
    constructor() : this("", 0, "", null, null)

    override fun showOfflineData() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auditcheck_list_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without the values it was opened with: it closes itself and
        // the screens opened from it.
        if (savedInstanceState != null) {
            fragmentManager?.popBackStack(javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_code).text = siteCode
        requireView().findViewById<AppCompatTextView>(R.id.tv_site_name).text = checklistName
        // The button gets the same label whether or not data is present.
        if(data!=null){
            requireView().findViewById<AppCompatButton>(R.id.bt_start).text =getString(R.string.start_lable)
        }else{
            requireView().findViewById<AppCompatButton>(R.id.bt_start).text =getString(R.string.start_lable)

        }
        requireView().findViewById<AppCompatButton>(R.id.bt_start).setOnClickListener {
            // Both branches open AuditChecklistFragment with the same arguments. data may be null
            // here.
            if(data!=null){
                parentActivity.addHomeFragment(AuditChecklistFragment(data,siteId))
            }else{
                parentActivity.addHomeFragment(AuditChecklistFragment(data,siteId))
            }
        }
    }



}
