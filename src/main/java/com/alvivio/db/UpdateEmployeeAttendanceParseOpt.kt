/*
 * Each parseRow call runs manager.updateAttendance for the stored employee and date, puts its
 * result in the shared result ref, and returns the row's columns unchanged.
 */
package com.alvivio.db

import com.alvivio.model.Employee
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.MapRowParser

class UpdateEmployeeAttendanceParseOpt(val result: Ref.BooleanRef, val manager: DbManager, val employee: Employee, val date: String)
  : MapRowParser<Any> {
  override fun parseRow(columns: Map<String, Any?>): Any {
    result.element = manager.updateAttendance(employee, date)

    return columns
  }
}
