/*
 * Defines the app's local SQLite schema and hands out one shared open helper for it. Callers get
 * the helper through getInstance, which builds it once from the application context and returns
 * the same object afterwards. On a fresh install onCreate builds every table at the current
 * schema; on an older database onUpgrade runs each missing version step in ascending order. Both
 * paths must end with the same tables and columns, so a schema change belongs in both places,
 * together with a raised DB_VERSION.
 */
package com.alvivio.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.FOREIGN_KEY
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.plus

class DbHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {

  companion object {
    /**
     * Raising this number is what makes the framework call onUpgrade with the stored old version;
     * at 4, a database from version 1 runs all three upgrade blocks, and one from version 3 runs
     * only the last.
     */
    const val DB_VERSION = 4
    /**
     * Read as the file name when the first instance is built; changing it after getInstance has
     * created the instance does not affect that instance.
     */
    var DB_NAME = "SilaSiteEmployees.db"

    /**
     * Lazily created helper shared by every caller of getInstance.
     */
    private var instance: DbHelper? = null

    /**
     * Synchronized so that two threads calling this for the first time cannot each build a helper.
     * The application context is used so that the long-lived singleton holds no reference to an
     * Activity or other short-lived context.
     */
    @Synchronized
    fun getInstance(ctx: Context): DbHelper {
      if (instance == null) {
        instance = DbHelper(ctx.applicationContext)
      }

      return instance!!
    }
  }

  /**
   * Runs only when no database file exists yet, so it must build the complete current schema
   * itself; no onUpgrade step runs after it. Each createTable passes true, which emits CREATE
   * TABLE IF NOT EXISTS, so a table that already has the name is left untouched.
   */
  override fun onCreate(db: SQLiteDatabase?) {
    // Here you create tables
    db!!.createTable(
        SiteEmployeesTable.TABLE_NAME, true, SiteEmployeesTable.ID to TEXT,
        SiteEmployeesTable.EMPLOYEE_ID to TEXT, SiteEmployeesTable.EMPLOYEE_SITE_ID to TEXT,
        SiteEmployeesTable.SITE_ID to TEXT,
        SiteEmployeesTable.EMPLOYEE_CODE to TEXT, SiteEmployeesTable.EMPLOYEE_NAME to TEXT,
        SiteEmployeesTable.DESIGNATION_ID to TEXT,
        SiteEmployeesTable.DESIGNATION_NAME to TEXT
    )

    // Attendance rows point at a site employee through EMPLOYEE_SITE_ID, and the FOREIGN_KEY
    // clause declares that link as a table-level constraint after the column definitions.
    db.createTable(
        EmployeeAttendanceTable.TABLE_NAME, true, EmployeeAttendanceTable.ID to TEXT,
        EmployeeAttendanceTable.EMPLOYEE_ID to TEXT, EmployeeAttendanceTable.EMPLOYEE_SITE_ID to TEXT,
        EmployeeAttendanceTable.ATTENDANCE to TEXT, EmployeeAttendanceTable.TIME_IN to TEXT,
        EmployeeAttendanceTable.TIME_OUT to TEXT, EmployeeAttendanceTable.DATE to TEXT,
        EmployeeAttendanceTable.SYNC_STATUS to TEXT,
        FOREIGN_KEY(
            EmployeeAttendanceTable.EMPLOYEE_SITE_ID, SiteEmployeesTable.EMPLOYEE_SITE_ID,
            SiteEmployeesTable.TABLE_NAME
        )
    )

    // The checklist, audit and site tables below keep each record as one JSON text column beside
    // an integer ID, so the record's fields are defined by that JSON rather than by table columns.
    db.createTable(
        ChecklistQuestionTable.TABLE_NAME, true,
        ChecklistQuestionTable.ID to INTEGER,
        ChecklistQuestionTable.CHECKLIST_QUESTION_JSON to TEXT
    )

    db.createTable(
        ChecklistAnswerTable.TABLE_NAME, true,
        ChecklistAnswerTable.ID to INTEGER,
        ChecklistAnswerTable.CHECKLIST_ANSWER_JSON to TEXT,
        ChecklistAnswerTable.SYNC_STATUS to INTEGER
    )
    db.createTable(
        AuditQuestionChecklistTable.TABLE_NAME, true,
        AuditQuestionChecklistTable.ID to INTEGER,
        AuditQuestionChecklistTable.SITE_CODE to TEXT,
        AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON to TEXT
    )

    db.createTable(
        AuditAnswerChecklistTable.TABLE_NAME, true,
        AuditAnswerChecklistTable.ID to INTEGER,
        AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON to TEXT,
        AuditAnswerChecklistTable.SYNC_STATUS to INTEGER,
        AuditAnswerChecklistTable.TIMESTAMP to TEXT
    )

    db.createTable(
        SiteTable.TABLE_NAME, true,
        SiteTable.ID to INTEGER,
        SiteTable.SITE_JSON to TEXT
    )

    db.createTable(
        AssignUserTicketTable.TABLE_NAME, true,
        AssignUserTicketTable.ID to TEXT,
        AssignUserTicketTable.NAME to TEXT,
        AssignUserTicketTable.EMPLOYEE_CODE to TEXT,
        AssignUserTicketTable.EMail to TEXT
    )

    // ID is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it out gets a new,
    // ever-increasing row id that SQLite does not reuse after deletes.
    db.createTable(
            TicketsTable.TABLE_NAME, true,
            TicketsTable.ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            TicketsTable.TICKET_NO to TEXT,
            TicketsTable.ISSUE to TEXT,
            TicketsTable.PRIORITY to INTEGER,
            TicketsTable.SITE_CODE to TEXT,
            TicketsTable.TICKET_TYPE to INTEGER,
            TicketsTable.TICKET_STATUS to INTEGER,
            TicketsTable.END_DATE to TEXT,
            TicketsTable.REPORTER_ID to INTEGER,
            TicketsTable.ASSIGNEE_ID to INTEGER,
            TicketsTable.IMAGE to TEXT,
            TicketsTable.SYNC_STATUS to INTEGER,
            TicketsTable.SITE_NAME to TEXT,
            TicketsTable.ASSIGNEE_NAME to TEXT,
            TicketsTable.REPORTER_NAME to TEXT,
            TicketsTable.SITE_ID to INTEGER,
            TicketsTable.CREATED_DATE to TEXT,
            TicketsTable.UPDATED_AT to TEXT,
            TicketsTable.SUB_LOCATION_ID to INTEGER,
            TicketsTable.VIEW_STATUS to INTEGER
    )

    db.createTable(
            CommentTable.TABLE_NAME, true,
            CommentTable.ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
            CommentTable.COMMENT to TEXT,
            CommentTable.COMMENT_BY to INTEGER,
            CommentTable.TICKET_ID to INTEGER,
            CommentTable.CREATED_AT to TEXT,
            CommentTable.USER_IDENTITY to INTEGER,
            CommentTable.SYNC_STATUS to INTEGER,
            CommentTable.TICKET_STATUS to INTEGER
    )
    // The onboarding tables are named with string literals instead of table constants, so queries
    // elsewhere must spell these names exactly. The version 4 upgrade step repeats the same
    // literals.
    db.createTable(
        "onboarding_employee", true,
        "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
        "sync_status" to INTEGER,
        "onboarding_emp_json" to TEXT

    )
    // These lookup tables use INTEGER PRIMARY KEY without AUTOINCREMENT, so id is the row id, and
    // inserting an id that already exists fails under the default conflict handling.
    db.createTable(
        "onboarding_relationship", true,
        "id" to INTEGER + PRIMARY_KEY,
        "relation_name" to TEXT
    )
    db.createTable(
        "onboarding_bank_list", true,
        "id" to INTEGER + PRIMARY_KEY,
        "bank_name" to TEXT
    )
    db.createTable(
        "onboarding_sitelist", true,
        "id" to INTEGER + PRIMARY_KEY,
        "site_code" to TEXT,
        "site_name" to TEXT,
        "site_id" to INTEGER
    )
    db.createTable(
        "onboarding_designations", true,
        "id" to INTEGER + PRIMARY_KEY,
        "designation_id" to INTEGER,
        "site_id" to INTEGER,
        "designation_name" to TEXT,
        "designation_code" to TEXT
    )
  }

  /**
   * The checks are separate ifs, not else-ifs, so the steps add up: oldVersion 1 runs the <2, <3
   * and <4 blocks in that order, and oldVersion 3 runs only <4. A null db skips every step.
   */
  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    if (oldVersion < 2) {
      // Adding designation name column to site employees table :)
      if (db != null)
        // SQLite has no IF NOT EXISTS form for ADD COLUMN, so this step depends on running only
        // for databases older than version 2, where the column is still missing. Databases created
        // at version 2 or later already get it from onCreate.
        db.execSQL("ALTER TABLE " + SiteEmployeesTable.TABLE_NAME + "  ADD COLUMN  " + SiteEmployeesTable.DESIGNATION_NAME + " TEXT;")
    }
    // Every table in this step uses IF NOT EXISTS, so a table that is already there is kept as it
    // is, and its columns are not changed to match these definitions.
    if (oldVersion < 3) {
      // Adding checklist tables
      if (db != null) {
        db.createTable(
            ChecklistQuestionTable.TABLE_NAME, true,
            ChecklistQuestionTable.ID to INTEGER,
            ChecklistQuestionTable.CHECKLIST_QUESTION_JSON to TEXT
        )
      }
      if (db != null) {
        db.createTable(
            ChecklistAnswerTable.TABLE_NAME, true,
            ChecklistAnswerTable.ID to INTEGER,
            ChecklistAnswerTable.CHECKLIST_ANSWER_JSON to TEXT,
            ChecklistAnswerTable.SYNC_STATUS to INTEGER
        )
      }
      if (db != null) {
        db.createTable(
            AuditQuestionChecklistTable.TABLE_NAME, true,
            AuditQuestionChecklistTable.ID to INTEGER,
            AuditQuestionChecklistTable.SITE_CODE to TEXT,
            AuditQuestionChecklistTable.CHECKLIST_QUESTION_JSON to TEXT
        )
      }
      if (db != null) {
        db.createTable(
            AuditAnswerChecklistTable.TABLE_NAME, true,
            AuditAnswerChecklistTable.ID to INTEGER,
            AuditAnswerChecklistTable.CHECKLIST_ANSWER_JSON to TEXT,
            AuditAnswerChecklistTable.SYNC_STATUS to INTEGER,
            AuditAnswerChecklistTable.TIMESTAMP to TEXT
        )
      }
      // Adding site table
      if (db != null) {
        db.createTable(
            SiteTable.TABLE_NAME, true,
            SiteTable.ID to INTEGER,
            SiteTable.SITE_JSON to TEXT
        )
      }
      // Adding user table
      if (db != null) {
        db.createTable(
            AssignUserTicketTable.TABLE_NAME, true,
            AssignUserTicketTable.ID to TEXT,
            AssignUserTicketTable.NAME to TEXT,
            AssignUserTicketTable.EMPLOYEE_CODE to TEXT,
            AssignUserTicketTable.EMail to TEXT
        )
      }
      // Adding Tickets Table
      if (db != null)
        // This column list has to stay identical to the one in onCreate, because a device that
        // upgrades from an older version never runs onCreate.
        db.createTable(
                TicketsTable.TABLE_NAME, true,
                TicketsTable.ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                TicketsTable.TICKET_NO to TEXT,
                TicketsTable.ISSUE to TEXT,
                TicketsTable.PRIORITY to INTEGER,
                TicketsTable.SITE_CODE to TEXT,
                TicketsTable.TICKET_TYPE to INTEGER,
                TicketsTable.TICKET_STATUS to INTEGER,
                TicketsTable.END_DATE to TEXT,
                TicketsTable.REPORTER_ID to INTEGER,
                TicketsTable.ASSIGNEE_ID to INTEGER,
                TicketsTable.IMAGE to TEXT,
                TicketsTable.SYNC_STATUS to INTEGER,
                TicketsTable.SITE_NAME to TEXT,
                TicketsTable.ASSIGNEE_NAME to TEXT,
                TicketsTable.REPORTER_NAME to TEXT,
                TicketsTable.SITE_ID to INTEGER,
                TicketsTable.CREATED_DATE to TEXT,
                TicketsTable.UPDATED_AT to TEXT,
                TicketsTable.SUB_LOCATION_ID to INTEGER,
                TicketsTable.VIEW_STATUS to INTEGER

        )

      // Adding Comment Table
      if (db != null)
        db.createTable(
                CommentTable.TABLE_NAME, true,
                CommentTable.ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
                CommentTable.COMMENT to TEXT,
                CommentTable.COMMENT_BY to INTEGER,
                CommentTable.TICKET_ID to INTEGER,
                CommentTable.CREATED_AT to TEXT,
                CommentTable.USER_IDENTITY to INTEGER,
                CommentTable.SYNC_STATUS to INTEGER,
                CommentTable.TICKET_STATUS to INTEGER
        )
    }
    // The five onboarding tables for version 4 use the same literal names and columns as in
    // onCreate.
    if (oldVersion < 4) {
      if (db != null)
        db.createTable(
                "onboarding_employee", true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
                "sync_status" to INTEGER,
                "onboarding_emp_json" to TEXT

        )

      if (db != null)
        db.createTable(
                "onboarding_sitelist", true,
                "id" to INTEGER + PRIMARY_KEY,
                "site_code" to TEXT,
                "site_name" to TEXT,
                "site_id" to INTEGER

        )
      if (db != null)
        db.createTable(
                "onboarding_designations", true,
                "id" to INTEGER + PRIMARY_KEY,
                "designation_id" to INTEGER,
                "site_id" to INTEGER,
                "designation_name" to TEXT,
                "designation_code" to TEXT
        )
      if (db != null)
        db.createTable(
                "onboarding_relationship", true,
                "id" to INTEGER + PRIMARY_KEY,
                "relation_name" to TEXT
        )
      if (db != null)
        db.createTable(
                "onboarding_bank_list", true,
                "id" to INTEGER + PRIMARY_KEY,
                "bank_name" to TEXT


        )
    }

  }
}
