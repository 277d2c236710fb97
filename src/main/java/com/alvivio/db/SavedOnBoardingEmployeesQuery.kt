/*
 * Loads onboarding employee rows into empList, with each entry holding its id, its sync status and
 * its onboarding_emp_json text.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.OnBoardEmpResponseTable
import org.jetbrains.anko.db.select

class SavedOnBoardingEmployeesQuery(private val empList: ArrayList<OnBoardEmpResponseTable>,
                    ) {

    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        // Only rows whose sync_status is 0 are read.
        val select = db.select("onboarding_employee").where("sync_status=0")
        return select.parseList(SavedOnBoardingEmployeesRowParser(empList))
    }
}
