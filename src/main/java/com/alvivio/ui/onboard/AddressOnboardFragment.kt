/*
 * Handles the address step of employee onboarding: the ESIC number, UAN, local address and
 * permanent address. When the view is created, the four fields are prefilled from employeeData.
 * validateAddress is called from outside this class. It checks the fields and, only when they
 * pass, copies them into the shared data object. If the fragment comes back with data null, it
 * removes itself instead. Every UploadOnboardContract.View callback here is empty.
 */
package com.alvivio.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvivio.R
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_address_onboard.view.*

class AddressOnboardFragment(    var data: EmployeeOnboardingDetails? = null,
                                 var employeeData: EmployeeDetailsResponse? = null) : BaseMvpFragment<UploadOnboardContract.View, UploadOnboardContract.Presenter>(),
    UploadOnboardContract.View {

    // The presenter is created here, but no method of this fragment calls it.
    override var mPresenter: UploadOnboardContract.Presenter = UploadOnboardPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address_onboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without its data: the activity builds the steps anew.
        if (data == null) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
            return
        }
        populateEmployeeDetails()
    }
    // Returns true and writes the four fields into data only when showErrormessages returns an
    // empty string. Otherwise it shows the first error in a dialog and leaves data unchanged. With
    // data null, a valid result still returns true but stores nothing.
    fun validateAddress(): Boolean{

        var  valid = false

        val errorMessage: String = showErrormessages()

        if (errorMessage.isEmpty()) {
            valid = true
        // Text is stored exactly as typed, with no trimming.
        data?.esic_no=requireView().tv_esic_no.text.toString()
        data?.uan=requireView().tv_uan.text.toString()
        data?.local_address=requireView().tv_local_address.text.toString()
        data?.permanent_address=requireView().tv_permanent_address.text.toString()

        } else {
            alertDialog(errorMessage, getString(android.R.string.ok), "",  {}, false)
        }

        return valid
    }
    private fun showErrormessages(): String {

        // The checks run in a fixed order and only the first failure is reported. ESIC and UAN may
        // be empty. A non-empty value shorter than 10 characters (ESIC) or 12 characters (UAN)
        // fails; longer values are not rejected. For example, UAN "12345" returns the UAN message.
        // A valid UAN with an empty local address returns "Enter Local Address". The address
        // checks use isEmpty, so text made only of spaces passes.
        return if (requireView().tv_esic_no.text.toString().length>0 && requireView().tv_esic_no.text.toString().length<10
        ) "Length of ESIC Number should be 10 characters"
        else  if (requireView().tv_uan.text.toString().length>0 && requireView().tv_uan.text.toString().length<12
        ) "Enter 12 digit UAN Number"
        else if (requireView().tv_local_address.text.toString().isEmpty())
            "Enter Local Address"
        else if (requireView().tv_permanent_address.text.toString().isEmpty())
            "Enter Permanent Address"
        else
            ""


    }
    // These presenter callbacks are left empty; this step shows no server lists.
    override fun getDesignationResponse(body: EmployeeDesignationResponse?) {
    }

    override fun getEmployeeReleationsresponse(body: EmployeeReleationShipResponse) {
    }
    override fun getBankListResponse(body: BankDetailsBaseResponse?) {
    }

    override fun getSiteListResponse(body: List<SiteByUser>?) {
    }

    // Does nothing when employeeData is null. If employeeData is set but its data is null, each
    // field gets setText(null) and is shown empty.
    private fun populateEmployeeDetails() {
        if (employeeData!=null){
            val data=employeeData?.data
            requireView().tv_esic_no.setText(data?.esic_no)
            requireView().tv_uan.setText(data?.uan)
            requireView().tv_local_address.setText(data?.local_address)
            requireView().tv_permanent_address.setText(data?.permanent_address)

        }
    }

    override fun getEmployeeUploadDetails(body: UploadImageResponse?) {

    }

    override fun showOfflineData() {
    }
}
