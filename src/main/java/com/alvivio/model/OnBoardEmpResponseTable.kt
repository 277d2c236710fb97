/*
 * Row holding employee details as one string plus an integer sync status.
 */
package com.alvivio.model

data class OnBoardEmpResponseTable(
    var id:Int = 0,
    var syncStatus: Int = 0,
    var employeeDetails: String = ""
)
