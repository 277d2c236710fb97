/*
 * Names the table that holds saved onboarding employees and their sync flag.
 */
package com.alvivio.db

object OnBoardingEmpTable {
    const val TABLE_NAME = "onboarding_employee"
    const val ID= "id"
    const val ONBOARDING_EMPDETAILS_JSON = "onboarding_emp_json"
    const val SYNC_STATUS= "sync_status"
}
