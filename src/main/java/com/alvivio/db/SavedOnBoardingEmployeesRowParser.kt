package com.alvivio.db

import com.alvivio.model.OnBoardEmpResponseTable
import org.jetbrains.anko.db.MapRowParser

class SavedOnBoardingEmployeesRowParser(private val empList: ArrayList<OnBoardEmpResponseTable>) : MapRowParser<List<Any>> {

    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): List<OnBoardEmpResponseTable> {
        val table = OnBoardEmpResponseTable()
        table.id = (columns.getValue("id") as Long).toInt()
        table.syncStatus = (columns.getValue("sync_status") as Long).toInt()
        // onboarding_emp_json is kept as a raw string and nothing here parses it; a NULL in any
        // column fails its cast.
        table.employeeDetails = columns.getValue("onboarding_emp_json") as String
        empList.add(table)

        return empList
    }
}
