/*
 * Names the site employees table, holding each employee's code, name, site and designation.
 */
package com.alvivio.db

object SiteEmployeesTable {
    val TABLE_NAME = "employees"
    val ID = "id"
    val EMPLOYEE_ID = "employee_id"
    val SITE_ID = "site_id"
    val EMPLOYEE_CODE = "employee_code"
    val EMPLOYEE_NAME = "employee_name"
    val EMPLOYEE_SITE_ID = "employee_site_id"
    val DESIGNATION_ID = "designation_id"
    val DESIGNATION_NAME = "designation_name"
}
