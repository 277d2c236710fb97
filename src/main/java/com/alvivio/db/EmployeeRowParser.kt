/*
 * Passes each employee row, with the fixed date, to DbManager.parseEmployeeRow and appends the
 * result to the caller's list, which is returned after every row.
 */
package com.alvivio.db

import com.alvivio.model.Employee

import java.util.ArrayList

import org.jetbrains.anko.db.MapRowParser

class EmployeeRowParser(private val manager : DbManager, private val date : String,
    private val employeesList: ArrayList<Employee>) : MapRowParser<List<Employee>> {
    override fun parseRow(columns: Map<String, Any?>): ArrayList<Employee> {
        val item = manager.parseEmployeeRow(columns,date)
        employeesList.add(item)
        return employeesList
    }
}
