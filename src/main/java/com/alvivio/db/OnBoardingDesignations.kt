/*
 * Names the onboarding designations table and its columns, keyed by site and designation.
 */
package com.alvivio.db

object OnBoardingDesignations {
    const val TABLE_NAME = "onboarding_designations"
    const val ID = "id"
    const val SITE_ID = "site_id"
    const val DESIGNATION_ID = "designation_id"
    const val DESIGNATION_CODE = "designation_code"
    const val DESIGNATION_NAME = "designation_name"
}
