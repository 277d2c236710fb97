/*
 * Looks up one employee's attendance row for a date by employee site id, and EmployeeFieldsParser
 * fills the passed Employee in place.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.Employee

import org.jetbrains.anko.db.select

class EmployeeAttendanceLookup(private val employee : Employee, private val date: String) : Function1<SQLiteDatabase, Any?> {
    /**
     * parseOpt returns null when no row matches and throws when more than one row matches.
     */
    override fun invoke(db: SQLiteDatabase): Any? = db.select(EmployeeAttendanceTable.TABLE_NAME).whereSimple(EmployeeAttendanceTable.EMPLOYEE_SITE_ID + " = ? AND " + EmployeeAttendanceTable.DATE + " = ?",
            employee.employee_site_id.toString(), date)
            .parseOpt(EmployeeFieldsParser(employee))
}
