/*
 * Names the onboarding sites table and its id, code and name columns.
 */
package com.alvivio.db

object OnBoardingSitesTable {
    const val TABLE_NAME = "onboarding_sitelist"
    const val ID = "id"
    const val SITE_ID = "site_id"
    const val SITE_CODE = "site_code"
    const val SITE_NAME = "site_name"
}
