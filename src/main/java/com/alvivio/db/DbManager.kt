/*
 * Stores and reads the app's offline data in a local SQLite database: site employees and their
 * attendance, tickets and their comments, assignable users, checklist and audit answers, and
 * onboarding lists. Each public method opens the database through dbHelper's use and hands it
 * either an inline lambda or a block object built from the method's arguments. Reads return their
 * result through a holder that the block fills, either a list created here or a Ref element, so
 * the caller sees only what the block added. Row parsers and query blocks receive this instance,
 * which exposes the public parse methods that turn a column map into a model. parseEmployeeRow
 * opens a second use call to attach attendance to the employee it builds.
 */
package com.alvivio.db

import android.content.Context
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
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.select

/**
 * Implementation for DbSource
 */

class DbManager(context: Context):DbSource {
    /**
     * Nullable only in form: init sets it before any method can run, and every method dereferences
     * it with !!, so setting it to null later makes each call throw NullPointerException.
     */
    var dbHelper: DbHelper? = null

    init {
        dbHelper = DbHelper.getInstance(context)
    }


    /**
     * A null where clause matches every row, so each table listed is emptied. These are the tables
     * clearChecklistTables empties plus the site employee and attendance tables. The deletes run
     * in this order inside one use call with no transaction, so an exception stops the remaining
     * deletes and leaves the earlier ones done.
     */
    override fun clearEmployeesTable() {
        dbHelper!!.use {
            delete(SiteEmployeesTable.TABLE_NAME, null, null)
            delete(EmployeeAttendanceTable.TABLE_NAME, null, null)
            delete(ChecklistQuestionTable.TABLE_NAME, null, null)
            delete(AuditQuestionChecklistTable.TABLE_NAME, null, null)
            delete(SiteTable.TABLE_NAME, null, null)
            delete(TicketsTable.TABLE_NAME, null, null)
            delete(CommentTable.TABLE_NAME, null, null)
            delete(AssignUserTicketTable.TABLE_NAME, null, null)
            // These onboarding tables are named by literal strings rather than table constants, so
            // a rename in the schema must be repeated here and in clearChecklistTables.
            delete("onboarding_sitelist", null, null)
            delete("onboarding_designations", null, null)
            delete("onboarding_relationship", null, null)
            delete("onboarding_employee", null, null)
            delete("onboarding_bank_list", null, null)
        }
    }

    /**
     * The deletes match clearEmployeesTable except for the site employee and attendance tables,
     * which keep their rows.
     */
    override fun clearChecklistTables() {
        dbHelper!!.use {
            delete(ChecklistQuestionTable.TABLE_NAME, null, null)
            delete(AuditQuestionChecklistTable.TABLE_NAME, null, null)
            delete(SiteTable.TABLE_NAME, null, null)
            delete(TicketsTable.TABLE_NAME, null, null)
            delete(CommentTable.TABLE_NAME, null, null)
            delete(AssignUserTicketTable.TABLE_NAME, null, null)
            delete("onboarding_sitelist", null, null)
            delete("onboarding_designations", null, null)
            delete("onboarding_relationship", null, null)
            delete("onboarding_employee", null, null)
            delete("onboarding_bank_list", null, null)
        }
    }

    /**
     * The employee row is written first in its own use call. Attendance is written in a second
     * call only when attendance is set, so an employee with null attendance gets no attendance
     * row.
     */
    override fun saveSiteEmployeesList(employees: Employee) {
        dbHelper!!.use(SaveSiteEmployeesListInsert(employees))

        if (employees.attendance!=null){
            dbHelper!!.use(SaveSiteEmployeesAttendanceInsert(employees))
        }
    }

    override fun saveAssignUsersList(users:UserItem){
        dbHelper!!.use(AssignUserInsert(users))
    }

    override fun saveTickets(ticket: Ticket){
        dbHelper!!.use(SaveTicketsInsert(ticket))
    }

    override fun getOfflineTicketById(id:Int):Ticket?{
        val ticket = Ref.ObjectRef<Ticket>()
        // The query block writes the parsed ticket into the holder. If it writes nothing, for
        // example when no row has this id, element stays null and null is returned.
        dbHelper!!.use(TicketByIdQuery(id, ticket, this)::invoke)
        return ticket.element
    }

    /**
     * getValue throws NoSuchElementException for a missing column, and casting a null value to
     * String or Long throws, so only TICKET_STATUS may be null here. SQLite integers arrive as
     * Long and are narrowed with toInt; for example, a PRIORITY of 2L becomes 2.
     */
    fun parseSingleTicket(columns: Map<String, Any?>): Ticket{

        val ticketType = (columns.getValue(TicketsTable.TICKET_TYPE) as Long).toInt()
        val imageList = columns.getValue(TicketsTable.IMAGE) as String
        val description = columns.getValue(TicketsTable.ISSUE) as String
        val ticketCode = columns.getValue(TicketsTable.TICKET_NO) as String
        val ticketCreatedDate = columns.getValue(TicketsTable.CREATED_DATE) as String
        val siteCode = columns.getValue(TicketsTable.SITE_CODE) as String
        val siteId = (columns.getValue(TicketsTable.SITE_ID) as Long).toInt()
        val siteName = columns.getValue(TicketsTable.SITE_NAME) as String
        val id = (columns.getValue(TicketsTable.ID) as Long).toInt()
        val priority = (columns.getValue(TicketsTable.PRIORITY) as Long).toInt()
        val status = (columns.getValue(TicketsTable.TICKET_STATUS) as Long?)?.toInt()
        val employeeName = columns.getValue(TicketsTable.REPORTER_NAME) as String
        val assigneeName = columns.getValue(TicketsTable.ASSIGNEE_NAME) as String
        val assigneeId = (columns.getValue(TicketsTable.ASSIGNEE_ID) as Long).toInt()
        val reporterId = (columns.getValue(TicketsTable.REPORTER_ID) as Long).toInt()
        // Ticket takes its fields by position. The nulls fill fields this table does not hold, and
        // the order, with reporterId placed before assigneeId, must match the constructor.
        return Ticket(
            null, ticketType,  imageList,
            null, description, ticketCode, null,
            ticketCreatedDate, siteCode, siteName, null,
            siteId, null, null, id, priority,
            status, employeeName, assigneeName, reporterId,
            assigneeId, null, null, null
        )
    }

    /**
     * The parser receives this instance and the result list. parseList's own return value is
     * dropped, so the result is only what the parser appends, and it is empty for an empty table.
     */
    override fun loadOfflineAssignUsers():List<AssignUserItem>{
        val offlineAssignUserItems= arrayListOf<AssignUserItem>()

        dbHelper!!.use{
            val parser= AssignUserRowParser(this@DbManager,offlineAssignUserItems)
            select(AssignUserTicketTable.TABLE_NAME).parseList(parser)
        }

        return  offlineAssignUserItems
    }

    /**
     * siteId is handed to the query block and is not part of any fragment built here. Filter
     * values are written into the SQL text through string templates without quotes, so status and
     * priority compare as plain numbers.
     */
    override fun loadOfflineCreatedTickets(siteId: String,createRequest: HashMap<String, Any>): List<TicketItem> {
        val ticketItems = arrayListOf<TicketItem>()

        var dateFilter = ""
        var statusFilter = ""
        var priorityFilter = ""
        // The only filter always applied: rows whose SYNC_STATUS is 2, from the server, and 0,
        // created offline and not yet sent, are listed.
        var syncStatusFilter = " and ${TicketsTable.SYNC_STATUS} in (0, 2)"
        if (createRequest.containsKey("from_date")) {
            // If from_date is present, to_date must be too, or getValue throws
            // NoSuchElementException. BETWEEN includes both ends, and Date() yields text in
            // YYYY-MM-DD form, so the bounds must use that form to compare correctly.
            dateFilter = " and Date(${TicketsTable.CREATED_DATE}) BETWEEN '${createRequest.getValue("from_date")}' AND '${createRequest.getValue("to_date")}'"

        }
        // For example, a map with ticket_status 1 and priority 2 leaves dateFilter empty and
        // yields " and <status column>=1" and " and <priority column>=2".
        if (createRequest.containsKey("ticket_status")) {
            statusFilter = " and ${TicketsTable.TICKET_STATUS}=${createRequest.getValue("ticket_status")}"
        }
        if (createRequest.containsKey("priority")) {
            priorityFilter = " and ${TicketsTable.PRIORITY}=${createRequest.getValue("priority")}"
        }
        // The filter fragments each begin with " and " so they can be chained after the base
        // condition. With an empty map only the SYNC_STATUS condition applies, and rows come
        // newest first by updated_at.
        dbHelper!!.use(CreatedTicketsQuery(siteId, syncStatusFilter, dateFilter, statusFilter, priorityFilter, " ORDER BY updated_at DESC",this@DbManager, ticketItems))
        return ticketItems
    }

    /**
     * Reads only the columns noted below, with the same cast rules as parseSingleTicket;
     * TICKET_STATUS is the only nullable one. Fields not read stay null, and the final flag starts
     * false.
     */
    fun parseTicket(columns: Map<String, Any?>): TicketItem{
        /*
        * TABLE_NAME
            these fields
            SITE_NAME
            SITE_CODE
            TICKET_STATUS
            ISSUE
            ID
            TICKET_NO
            PRIORITY
        * */

        val siteCode = columns.getValue(TicketsTable.SITE_CODE) as String
        val siteName = columns.getValue(TicketsTable.SITE_NAME) as String
        val ticketStatus = (columns.getValue(TicketsTable.TICKET_STATUS) as Long?)?.toInt()
        val ticketDescription = columns.getValue(TicketsTable.ISSUE) as String
        val id = (columns.getValue(TicketsTable.ID) as Long).toInt()
        val ticketCode = columns.getValue(TicketsTable.TICKET_NO) as String
        val priority = (columns.getValue(TicketsTable.PRIORITY) as Long).toInt()
        return TicketItem(siteName, ticketDescription, null, null, null, null,id,
            ticketCode, ticketStatus, siteCode, priority,false)
    }

    /**
     * In this table ID is read as text and converted with toInt, so "42" becomes 42 and a
     * non-numeric ID throws NumberFormatException.
     */
    fun parseAssignUsers(columns: Map<String, Any?>): AssignUserItem{

        val employeeEmail = columns.getValue(AssignUserTicketTable.EMail) as String
        val assigneeId = (columns.getValue(AssignUserTicketTable.ID) as String).toInt()
        val employeeName = columns.getValue(AssignUserTicketTable.NAME) as String
        val employeeCode = columns.getValue(AssignUserTicketTable.EMPLOYEE_CODE) as String

        // The nulls and the trailing false are defaults for fields this table does not store.
        return  AssignUserItem(null,employeeEmail, employeeCode, assigneeId, employeeName, null, null, null,false)
    }

    /**
     * date goes to the row parser along with this instance and the list. The result is only what
     * the parser appends.
     */
    override fun loadEmployeesFromDb(date:String):List<Employee>{

        val siteEmployees=ArrayList<Employee>()

        dbHelper!!.use{
            val parser=EmployeeRowParser(this@DbManager,date,siteEmployees)
            select(SiteEmployeesTable.TABLE_NAME).parseList(parser)
        }

        return siteEmployees

    }

    /**
     * limitCount and siteId are passed to the query block, which fills attendanceRecords. The list
     * is empty if the block adds nothing.
     */
    override fun loadEmployeeAttendanceFromDbToSync(limitCount:Int,siteId: String): List<EmployeeSync> {
        val attendanceRecords=ArrayList<EmployeeSync>()

        dbHelper!!.use(EmployeeAttendanceSyncQuery(limitCount,siteId,attendanceRecords))

        return attendanceRecords
    }

    /**
     * Unlike the ticket tables, this table's numeric columns come back as String and are parsed
     * with toInt. A stored "7" becomes 7, while a blank or non-numeric value throws
     * NumberFormatException.
     */
    fun parseEmployeeRow(columns: Map<String, Any?>, date: String):Employee{
        val id = (columns.getValue(SiteEmployeesTable.ID) as String).toInt()
        val empId = (columns.getValue(SiteEmployeesTable.EMPLOYEE_ID) as String).toInt()
        val siteId = (columns.getValue(SiteEmployeesTable.SITE_ID) as String).toInt()
        val code = columns.getValue(SiteEmployeesTable.EMPLOYEE_CODE) as String
        val name = columns.getValue(SiteEmployeesTable.EMPLOYEE_NAME) as String
        val employeeSiteId = (columns.getValue(SiteEmployeesTable.EMPLOYEE_SITE_ID) as String).toInt()
        val designationId = (columns.getValue(SiteEmployeesTable.DESIGNATION_ID) as String).toInt()
        val designationName = columns.getValue(SiteEmployeesTable.DESIGNATION_NAME) as String
        // This is a positional constructor call. Empty strings, null, false and 0 fill the fields
        // this table lacks, and designationName goes last.
        val siteEmployee = Employee(
            id, empId, siteId, code, name, "", "",
            "", "", "", "", "", "", employeeSiteId,
            null, designationId, "", "",
            false, 0, designationName
        )

        // Attach the employee's attendance for the given date
        dbHelper!!.use(EmployeeAttendanceLookup(siteEmployee, date))
        // The lookup block receives this same instance, so any change it makes is present in the
        // returned object.
        return siteEmployee
    }

    override fun employeeDetails(employeeId: String, date: String): Employee {

        val employee = Ref.ObjectRef<Employee?>()

        dbHelper!!.use(EmployeeDetailsQuery(employeeId, employee, this, date))
        // element!! throws NullPointerException when the block sets no employee, so callers get an
        // exception rather than null.
        return employee.element!!

    }

    /**
     * A new list is filled on each call and comes back empty when nothing is added for ticketId.
     */
    override fun loadOfflineCommentsById(ticketId: Int): ArrayList<CommentItem> {

        val comments = ArrayList<CommentItem>()

        dbHelper!!.use(CommentsByTicketQuery(ticketId, comments))

        return  comments
    }

    /**
     * The BooleanRef starts false. The result is false when attendance is null, because the block
     * never runs, or when the block does not set it. The block also receives this instance, which
     * gives it updateAttendance and insertAttendance.
     */
    override fun updateEmployeeAttendance(employee: Employee, date: String):Boolean {
        //update employee attendance, based on code
        val isValueChanged = Ref.BooleanRef()
        if (employee.attendance != null) {

              dbHelper!!.use(UpdateEmployeeAttendanceBlock(employee, date, isValueChanged, this))
        }

        return isValueChanged.element
    }

    /**
     * Returns true whenever the update block returns without throwing; it does not report how many
     * rows changed.
     */
    fun updateAttendance(employee: Employee, date: String):Boolean {

        dbHelper!!.use(UpdateAttendanceUpdate(employee, date))

        return true
    }

    fun updateTicket(date: String,id: Int) {

        dbHelper!!.use(UpdateTicketBlock(date, id))

    }

    override fun changeSyncStatusForEmployeee(id: Int) {
        dbHelper!!.use(ChangeSyncStatusForEmployeeAction(id))
    }
    /**
     * The block takes ticketStatus before ticketId, the reverse of this method's parameter order.
     * Keep the two apart when editing either signature.
     */
    override fun updateTicketStatus(viewStatus: Int, ticketId: Int, ticketStatus: Int) {
        dbHelper!!.use(UpdateTicketStatusBlock(viewStatus, ticketStatus, ticketId))
    }

    /**
     * Only tickets and their comments are cleared; the assignable-user table keeps its rows.
     */
    override fun deleteUserTicketsTable() {
        dbHelper!!.use {
            delete(TicketsTable.TABLE_NAME, null, null)
            delete(CommentTable.TABLE_NAME, null, null)
        }
    }

    /**
     * This method and the next two each empty exactly one table with a null where clause.
     */
    override fun deleteUserQrcodeDataTable() {
        dbHelper!!.use { delete(ChecklistQuestionTable.TABLE_NAME, null, null) }
    }

    override fun deleteAuditUserTable() {
        dbHelper!!.use { delete(SiteTable.TABLE_NAME, null, null) }
    }

    override fun deleteUserAuditsTable() {
        dbHelper!!.use { delete(AuditQuestionChecklistTable.TABLE_NAME, null, null) }
    }

    fun updateOfflineTicketViewStatus(viewStatus: Int, id: Int) {
        dbHelper!!.use(UpdateOfflineTicketViewStatusBlock(viewStatus, id))
    }

    /**
     * As in updateEmployeeAttendance, the result is the BooleanRef that the block may set, and it
     * is false unless the block sets it. The block's invoke is passed as a bound reference.
     */
    fun insertAttendance( employee: Employee, date: String):Boolean{

        val isValueChanged = Ref.BooleanRef()
        dbHelper!!.use(InsertAttendanceAction(employee, date, isValueChanged)::invoke)
        return isValueChanged.element

    }

    /**
     * ticketStatus may be null and is handed to the insert block unchanged.
     */
    override fun saveCommentforTicket(commentItem: CommentItem, ticketId: Int, ticketStatus: Int?) {
        dbHelper!!.use(SaveCommentForTicketInsert(commentItem, ticketId, ticketStatus))
    }

    override fun saveOfflineReleations(item: Releations) {
        dbHelper!!.use(SaveOfflineReleationsInsert(item))
    }

    override fun saveOfflineBankList(item: BankDetails) {
        dbHelper!!.use(SaveOfflineBankListInsert(item))
    }

    override fun saveOfflineonBoardingSites(item: SiteByUser) {
        dbHelper!!.use(SaveOfflineOnBoardingSitesInsert(item))
    }

    /**
     * Returns true whenever the block returns; a failure surfaces as an exception, never as false.
     */
    override fun updateAttendanceSyncStatus(employeeId: String, date: String): Boolean {
        dbHelper!!.use(UpdateAttendanceSyncStatusUpdate(employeeId, date))
        return true
    }

    override fun saveAuditCheckListQuestion(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(AuditQuestionInsert(checklistResponse))
    }

    override fun saveAuditCheckListAnswer(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(AuditAnswerInsert(checklistResponse))
    }

    override fun updateAuditCheckListAnswer(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(UpdateAuditCheckListAnswerUpdate(checklistResponse))
    }

    override fun saveCheckListQuestion(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(CheckListQuestionInsert(checklistResponse))
    }

    fun updateCheckListQuestion(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(UpdateCheckListQuestionUpdate(checklistResponse))
    }

    override fun saveCheckListAnswer(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(CheckListAnswerInsert(checklistResponse))
    }

    override fun deleteChecklistAnswer(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(DeleteChecklistAnswerAction(checklistResponse))
    }

    override fun deleteAuditChecklistAnswer(checklistResponse: ChecklistResponseTable) {
        dbHelper!!.use(DeleteAuditChecklistAnswerAction(checklistResponse))
    }

    fun deleteTicketComment(commentId: Int) {
        dbHelper!!.use(DeleteTicketCommentAction(commentId))
    }

    fun deleteTicket(ticket: Ticket) {
        dbHelper!!.use(DeleteTicketAction(ticket))
    }

    fun deleteAllTickets() {
        // DeleteAllTicketsAction is passed without construction or arguments, so the same value
        // serves every call.
        dbHelper!!.use(DeleteAllTicketsAction)
    }

    fun deleteAllComments() {
        dbHelper!!.use(DeleteAllCommentsAction)
    }

    /**
     * element stays null when the block sets nothing, and that null is the result callers must
     * handle.
     */
    override fun getChecklistFromDb(checklistId: Int): ChecklistResponseTable? {
        val checlist = Ref.ObjectRef<ChecklistResponseTable?>()

        dbHelper!!.use(ChecklistQuery(checklistId, checlist))

        return checlist.element
    }

    fun getChecklistAnswerFromDb(checklistId: Int): ChecklistResponseTable? {
        val checlist = Ref.ObjectRef<ChecklistResponseTable?>()

        dbHelper!!.use(ChecklistAnswerQuery(checklistId, checlist))
        return checlist.element
    }

    override fun getAuditChecklistFromDb(checklistId: Int): ChecklistResponseTable? {
        val checlist = Ref.ObjectRef<ChecklistResponseTable?>()

        dbHelper!!.use(AuditChecklistQuery(checklistId, checlist))

        return checlist.element
    }

    /**
     * A new list is made on each call, so callers never share one result.
     */
    fun getAllUnSyncedCommentList(): ArrayList<CommentItem> {

        var commentItemList = ArrayList<CommentItem>()

        dbHelper!!.use(UnSyncedCommentQuery(commentItemList))

        return commentItemList
    }

    fun getAllOfflineTodoViewTicketStatus(): ArrayList<Int> {

        // Always returns a list, empty if nothing was added.
        var ticketIds = ArrayList<Int>()

        dbHelper!!.use(OfflineTodoViewTicketStatusQuery(ticketIds))

        return ticketIds

    }

    override fun getOfflinereleations(): ArrayList<Releations> {

        // Never null; empty when nothing is stored.
        var list = ArrayList<Releations>()

        dbHelper!!.use(RelationsQuery(list)::invoke)

        return list
    }

    override fun getOfflineBankList(): ArrayList<BankDetails> {

        // Never null; empty when nothing is stored.
        var list = ArrayList<BankDetails>()

        dbHelper!!.use(BankListQuery(list)::invoke)


        return list
    }

    override fun getOfflineOnBoardingSites(): ArrayList<SiteByUser> {

        // Never null; empty when nothing is stored.
        var list = ArrayList<SiteByUser>()

        dbHelper!!.use(OnBoardingSitesQuery(list)::invoke)


        return list
    }

    /**
     * Filled by the block; the list is empty when it adds nothing.
     */
    fun getAllUnSyncedTicketsList(): ArrayList<Ticket> {

        var ticketItemList = ArrayList<Ticket>()

        dbHelper!!.use(UnSyncedTicketsQuery(ticketItemList))


        return ticketItemList
    }

    fun getAuditAnswerFromDb(checklistId: Int): ChecklistResponseTable? {
        val checlist = Ref.ObjectRef<ChecklistResponseTable?>()

        dbHelper!!.use(AuditAnswerQuery(checklistId, checlist))

        return checlist.element
    }

    /**
     * The same pattern is used by the next two methods: a fresh list filled by the block, and
     * empty if nothing is added.
     */
    override fun getAllUnSyncedQrChecklist(): List<ChecklistResponseTable> {
        val checklistItemList = arrayListOf<ChecklistResponseTable>()

        dbHelper!!.use(UnSyncedQrChecklistQuery(checklistItemList))

        return checklistItemList

    }

    override fun getAllUnSyncedAuditChecklist(): List<ChecklistResponseTable> {


        val checklistItemList = arrayListOf<ChecklistResponseTable>()

        dbHelper!!.use(UnSyncedAuditChecklistQuery(checklistItemList))

        return checklistItemList
    }

    override fun getAllSyncedAuditAnswerChecklist(): List<ChecklistResponseTable> {

        val checklistItemList = arrayListOf<ChecklistResponseTable>()

        dbHelper!!.use(SyncedAuditAnswerChecklistQuery(checklistItemList))

        return checklistItemList

    }

    /**
     * siteCode is passed to the block, which fills checlist through its bound invoke.
     */
    override fun getOfflineAuditChecklistBySiteCode(siteCode: String): List<ChecklistResponseTable> {

        var checlist = ArrayList<ChecklistResponseTable>()

        dbHelper!!.use(AuditChecklistBySiteCodeQuery(siteCode, checlist)::invoke)

        return checlist

    }

    override fun getOfflineAuditChecklistById(checklistId: Int): ChecklistResponseTable {

        // This instance starts with zero and empty fields and is handed to the action. The same
        // instance is returned, so any field the action leaves unset keeps these defaults rather
        // than yielding null.
        var checlist = ChecklistResponseTable(0, "", "", 0, "", "")

        dbHelper!!.use(AuditChecklistByIdQuery(checklistId, checlist)::invoke)

        return checlist

    }


    override fun saveUserSites(checklistResponse: ChecklistResponseTable) {

        dbHelper!!.use(SaveUserSitesInsert(checklistResponse))

    }

    /**
     * The onboarding employee arrives as one String, and the insert block decides how it is
     * stored.
     */
    override fun saveOfflineOnBoardingEmployee(data: String) {

        dbHelper!!.use(SaveOfflineOnBoardingEmployeeInsert(data))
    }



    override fun getOfflineSavedOnBoardingEmployess(): ArrayList<OnBoardEmpResponseTable> {

        // Never null; empty when nothing is stored.
        var list = ArrayList<OnBoardEmpResponseTable>()

        dbHelper!!.use(SavedOnBoardingEmployeesQuery(list)::invoke)

        return list
    }

    /**
     * A fresh list is filled through the block's invoke reference and comes back empty when
     * nothing is stored.
     */
    override fun getOfflineSites(): List<ChecklistResponseTable> {
        var checlist = arrayListOf<ChecklistResponseTable>()
        dbHelper!!.use(SitesQuery(checlist)::invoke)
        return checlist
    }


}
