/*
 * Looks up the site-employee row for one employee site id and turns it into an Employee through
 * EmployeeDetailsRowParser. The parser also stores the Employee in the caller's shared reference.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.Employee

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select

class EmployeeDetailsQuery(private val employeeId: String, private val employee: Ref.ObjectRef<Employee?>,
                           private val manager: DbManager, private val date: String) :
        (SQLiteDatabase) -> Employee? {
    /**
     * parseOpt returns null when no row matches and throws when more than one does. employeeId is
     * placed unquoted into the where clause.
     */
    override fun invoke(db: SQLiteDatabase): Employee? {
        return db.select(SiteEmployeesTable.TABLE_NAME)
                .where("${SiteEmployeesTable.EMPLOYEE_SITE_ID} = $employeeId")
                .parseOpt(EmployeeDetailsRowParser(employee, manager, date))
    }

}
