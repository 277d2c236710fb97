/*
 * Passes each row's column map and the date to DbManager.parseEmployeeRow. It stores the result in
 * the shared reference and returns it.
 */
package com.alvivio.db

import com.alvivio.model.Employee

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.db.MapRowParser

class EmployeeDetailsRowParser(private val employee: Ref.ObjectRef<Employee?>, private val manager: DbManager, private val date: String) : MapRowParser<Employee> {
    override fun parseRow(columns: Map<String, Any?>): Employee {
        employee.element = manager.parseEmployeeRow(columns, date)
        // The !! throws if parseEmployeeRow returned null, so a null is never handed back to
        // parseOpt.
        return employee.element!!
    }
}
