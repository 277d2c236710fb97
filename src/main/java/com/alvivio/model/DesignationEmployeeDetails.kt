/*
 * Groups a list of designations under the numeric id of one site.
 */
package com.alvivio.model

data class DesignationEmployeeDetails(
    val designation: List<Designation>,
    val site_id: Int
)
