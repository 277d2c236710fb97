/*
 * Holds the table name and column names of ticket_assign_users for building queries.
 */
package com.alvivio.db

object AssignUserTicketTable {
    val TABLE_NAME = "ticket_assign_users"
    val ID = "id"
   val NAME = "name"
   val EMPLOYEE_CODE = "employee_code"
   val EMail = "email"
}
