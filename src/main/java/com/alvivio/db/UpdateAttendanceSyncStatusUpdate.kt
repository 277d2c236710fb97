/*
 * Sets sync status to 2 on each attendance row whose EMPLOYEE_SITE_ID equals employeeId and whose
 * date equals date, returning how many rows changed; 0 means none matched.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.update

internal class UpdateAttendanceSyncStatusUpdate(val employeeId: String, val date: String) : (SQLiteDatabase) -> Int {
  override fun invoke(db: SQLiteDatabase): Int {
    return db.update(EmployeeAttendanceTable.TABLE_NAME,
        EmployeeAttendanceTable.SYNC_STATUS to 2
    ).whereSimple(EmployeeAttendanceTable.EMPLOYEE_SITE_ID + " = ?"
        + " AND " + EmployeeAttendanceTable.DATE + " = ?",
        employeeId, date).exec()
  }

}
