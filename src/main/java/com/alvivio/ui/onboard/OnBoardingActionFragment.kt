/*
 * Offers two ways into onboarding from the home screen. The new-employee button opens
 * EmployeeOnboardActivity for a result under ONBOARDING_RESULT. The requests button replaces
 * HomeActivity's content with OnBoardingEmployeesListFragment.
 */
package com.alvivio.ui.onboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.alvivio.R
import com.alvivio.ui.site_home.HomeActivity
import com.alvivio.utils.AppConstants

/**
 * The way into onboarding: a new employee's steps, or the list of requests already sent.
 */
class OnBoardingActionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_on_boarding_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.btn_new_employee).setOnClickListener {
            startActivityForResult(Intent(context, EmployeeOnboardActivity::class.java), AppConstants.ONBOARDING_RESULT)
        }
        // The cast fails unless this fragment is hosted by HomeActivity.
        view.findViewById<AppCompatButton>(R.id.btn_employee_requests).setOnClickListener {
            (requireActivity() as HomeActivity).addHomeFragment(OnBoardingEmployeesListFragment())
        }
    }
}
