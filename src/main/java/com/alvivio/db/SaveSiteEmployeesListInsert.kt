/*
 * Writes one Employee as a row of the site employees table, copying its ids, site, code, name and
 * designation, and returns the new row id or -1 if the insert fails.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Employee
import org.jetbrains.anko.db.insert

/*
* This class used to save employees list according to site.
* */
internal class SaveSiteEmployeesListInsert(val employees: Employee) : (SQLiteDatabase) -> Long {
  override fun invoke(db: SQLiteDatabase): Long {
    // No attendance, times, date or sync status are stored here, and each instance inserts a
    // single employee, so saving a site's list takes one invoke per employee.
    return db.insert(SiteEmployeesTable.TABLE_NAME,
        SiteEmployeesTable.ID to employees.id,
        SiteEmployeesTable.EMPLOYEE_ID to employees.employee_id,
        SiteEmployeesTable.EMPLOYEE_SITE_ID to employees.employee_site_id,
        SiteEmployeesTable.SITE_ID to employees.site_id,
        SiteEmployeesTable.EMPLOYEE_CODE to employees.employee_code,
        SiteEmployeesTable.EMPLOYEE_NAME to employees.employee_name,
        SiteEmployeesTable.DESIGNATION_ID to employees.designation_id,
        SiteEmployeesTable.DESIGNATION_NAME to employees.designation_name
    )
  }

}
