/*
 * Declares the local database contract the app relies on for offline work: checklists and audit
 * checklists (questions and answers), employee lists and per-date attendance with a sync flag,
 * tickets with their comments and assignable users, and onboarding lookup lists (sites, banks,
 * relations) plus locally saved onboarding employees. Save methods store a model, load methods
 * return rows back, and separate methods report or clear what is still unsynced. Nullable return
 * types mark lookups that callers must be ready to see come back empty.
 */
package com.alvivio.db

import com.alvivio.model.AssignUserItem
import com.alvivio.model.BankDetails
import com.alvivio.model.ChecklistResponseTable
import com.alvivio.model.CommentItem
import com.alvivio.model.Employee
import com.alvivio.model.EmployeeSync
import com.alvivio.model.OnBoardEmpResponseTable
import com.alvivio.model.Releations
import com.alvivio.model.SiteByUser
import com.alvivio.model.Ticket
import com.alvivio.model.TicketItem
import com.alvivio.model.UserItem
import java.util.ArrayList
import java.util.HashMap

/**
 * Readers that return List or model types with a question mark can yield null, so callers must
 * check before use; the ArrayList and plain List returns are non-null.
 */
interface DbSource{

    //Checklist tables
    fun getChecklistFromDb(checklistId: Int): ChecklistResponseTable?
    fun getOfflineSites() : List<ChecklistResponseTable>?
    fun saveCheckListQuestion(checklistResponse: ChecklistResponseTable)
    /**
     * Questions and answers for the same checklist are stored through separate calls, so saving
     * one does not imply the other exists.
     */
    fun saveCheckListAnswer(checklistResponse: ChecklistResponseTable)
    /**
     * Returns checklists whose answers have not yet been pushed to the server; a null or empty
     * result means nothing is pending.
     */
    fun getAllUnSyncedQrChecklist(): List<ChecklistResponseTable>?
    fun getOfflineAuditChecklistById(checklistId: Int) : ChecklistResponseTable?
    fun clearChecklistTables()
    /**
     * Removes only the stored answer, leaving the question set for the same checklist in place.
     */
    fun deleteChecklistAnswer(checklistResponse: ChecklistResponseTable)

    //Offline user tables
    fun saveUserSites(checklistResponse: ChecklistResponseTable)

    /**
     * These four calls each clear one offline user table and take no filter, so every row in that
     * table goes.
     */
    fun deleteUserTicketsTable()
    fun deleteUserAuditsTable()
    fun deleteUserQrcodeDataTable()
    fun deleteAuditUserTable()

    //Emplyees tables
    fun clearEmployeesTable()
    /**
     * Attendance is keyed by employee and date together, so the same employee can have a different
     * record for each date.
     */
    fun employeeDetails(employeeId: String, date: String): Employee?
    fun saveSiteEmployeesList(employees: Employee)
    fun loadEmployeesFromDb(date: String): List<Employee>
    /**
     * Returns whether the write succeeded, letting callers react to a failed save.
     */
    fun updateEmployeeAttendance(employee: Employee, date: String): Boolean
    /**
     * limitCount caps how many unsynced rows come back; a limit of 1 serves as a cheap check for
     * whether any exist for the site.
     */
    fun loadEmployeeAttendanceFromDbToSync(limitCount: Int, siteId: String): List<EmployeeSync>?
    fun updateAttendanceSyncStatus(employeeId: String, date: String): Boolean
    /**
     * Takes an integer row id, unlike the String employee id used by updateAttendanceSyncStatus.
     */
    fun changeSyncStatusForEmployeee(id: Int)

    //Tickets tables
    fun loadOfflineAssignUsers(): List<AssignUserItem>?
    fun saveAssignUsersList(users: UserItem)
    /**
     * The createRequest map carries extra filter values alongside the site id.
     */
    fun loadOfflineCreatedTickets(siteId: String, createRequest: HashMap<String, Any>): List<TicketItem>
    fun saveTickets(ticket: Ticket)
    fun getOfflineTicketById(id: Int): Ticket?
    fun updateTicketStatus(viewStatus: Int, id: Int, ticketStatus: Int)

    /**
     * ticketStatus is nullable, so a comment can be saved without changing the ticket's status.
     */
    fun saveCommentforTicket(commentItem: CommentItem, ticketId: Int, ticketStatus : Int?)
    /**
     * Returns a mutable ArrayList that the caller may add to directly.
     */
    fun loadOfflineCommentsById(ticketId: Int): ArrayList<CommentItem>

    /**
     * Audit checklists have their own read, save, update and delete methods, separate from the QR
     * checklist ones above.
     */
    fun getAuditChecklistFromDb(checklistId: Int): ChecklistResponseTable?
    fun getOfflineAuditChecklistBySiteCode(siteCode: String): List<ChecklistResponseTable>?
    fun getAllSyncedAuditAnswerChecklist(): List<ChecklistResponseTable>?
    fun getAllUnSyncedAuditChecklist(): List<ChecklistResponseTable>?
    fun saveAuditCheckListQuestion(checklistResponse: ChecklistResponseTable)
    fun saveAuditCheckListAnswer(checklistResponse: ChecklistResponseTable)
    /**
     * Unlike the save call above, this changes an answer that is already stored.
     */
    fun updateAuditCheckListAnswer(checklistResponse: ChecklistResponseTable)
    fun deleteAuditChecklistAnswer(checklistResponse: ChecklistResponseTable)

    //OnBoardingSites list..
    fun saveOfflineonBoardingSites(item: SiteByUser)
    fun getOfflineOnBoardingSites():ArrayList<SiteByUser>

    //OnBoardingBankList..
    fun saveOfflineBankList(item: BankDetails)
    fun getOfflineBankList():ArrayList<BankDetails>

    //OnBoardingRelationList..
    fun saveOfflineReleations(item: Releations)
    fun getOfflinereleations():ArrayList<Releations>

    //Offline saved onboarding employees
    fun getOfflineSavedOnBoardingEmployess():ArrayList<OnBoardEmpResponseTable>
    /**
     * Takes the onboarding employee as a single string rather than as a model object.
     */
    fun saveOfflineOnBoardingEmployee(iteam:String)

}
