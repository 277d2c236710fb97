/*
 * Describes the backend's HTTP calls as a Retrofit interface: Retrofit builds the implementation,
 * and each method's annotations place its arguments as path segments, query parameters, form
 * fields, parts, bodies or headers on the endpoint paths held in ApiSettings. Every call returns
 * an rx Observable, so no request is sent until it is subscribed. Most results are wrapped in
 * retrofit2 Response, so a non-2xx reply arrives as a normal emission whose errorBody
 * ErrorUtils.parseError can read, and only network or parsing failures reach onError. Many calls
 * pair an Authorization header with an x-sila-nonce and x-sila-signature header, plus
 * caller-supplied user_id, source and app_version values.
 */
package com.alvivio.api

import com.alvivio.api.ApiSettings.ADD_ATTENDANCE
import com.alvivio.api.ApiSettings.ADD_ATTENDANCE_OFFLINE
import com.alvivio.api.ApiSettings.ADD_AUDIT_CHECKLIST_SUMMARY
import com.alvivio.api.ApiSettings.ADD_EMPLOYEE
import com.alvivio.api.ApiSettings.ADD_EMPLOYEE_ONBOARDING_DETAILS
import com.alvivio.api.ApiSettings.ALL_EMPLOYEES
import com.alvivio.api.ApiSettings.CHANGE_PASSWORD
import com.alvivio.api.ApiSettings.CREATE_TICKET
import com.alvivio.api.ApiSettings.EMP_AUDIT_OR_NOT
import com.alvivio.api.ApiSettings.GET_ALL_BANKS
import com.alvivio.api.ApiSettings.GET_ALL_CHECKLIST_ASSIGN
import com.alvivio.api.ApiSettings.GET_ALL_DESIGNATION
import com.alvivio.api.ApiSettings.GET_ALL_SITES
import com.alvivio.api.ApiSettings.GET_AUDIT_CHECKLIST
import com.alvivio.api.ApiSettings.GET_AUDIT_REPORT
import com.alvivio.api.ApiSettings.GET_AUDIT_REPORT_DOWNLOAD
import com.alvivio.api.ApiSettings.GET_CHECKLIST_OFFLINE
import com.alvivio.api.ApiSettings.GET_EMPLOYEE_ATTENDANCE
import com.alvivio.api.ApiSettings.GET_LOCATION
import com.alvivio.api.ApiSettings.GET_OFFLINE_DESIGNATIONS
import com.alvivio.api.ApiSettings.GET_OFFLINE_TICKETS
import com.alvivio.api.ApiSettings.GET_ONBOARDING_EMPLOYEES
import com.alvivio.api.ApiSettings.GET_ONBOARDING_EMPLOYEE_DETAILS
import com.alvivio.api.ApiSettings.GET_QR_CHECKLIST_BY_TYPE
import com.alvivio.api.ApiSettings.GET_QR_CHECKLIST_TIME
import com.alvivio.api.ApiSettings.GET_RELEATIONS
import com.alvivio.api.ApiSettings.GET_SITE_BASED_ON_USER_AUDIT
import com.alvivio.api.ApiSettings.GET_SITE_TICKETS
import com.alvivio.api.ApiSettings.GET_SYNC_ITEMS
import com.alvivio.api.ApiSettings.GET_TICKET
import com.alvivio.api.ApiSettings.GET_TICKET_ASSIGN_USERS
import com.alvivio.api.ApiSettings.LOGIN
import com.alvivio.api.ApiSettings.SITE_DESIGNATIONS
import com.alvivio.api.ApiSettings.SITE_DETAILS
import com.alvivio.api.ApiSettings.SITE_EMPLOYEES
import com.alvivio.api.ApiSettings.SITE_LIST
import com.alvivio.api.ApiSettings.SITE_SELECTION
import com.alvivio.api.ApiSettings.SUBMIT_ANSWERS
import com.alvivio.api.ApiSettings.UPDATE_TICKET
import com.alvivio.api.ApiSettings.UPLOAD_Images
import com.alvivio.api.ApiSettings.UPLOAD_QRCODE_IMAGES
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.ApiOfflineSyncResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.AssignUsersTicekts
import com.alvivio.model.AuditDownloadResponse
import com.alvivio.model.AuditSummaryScoreResponse
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.ChecklistBaseResponse
import com.alvivio.model.DesignationBaseResponse
import com.alvivio.model.EmployeeAttendance
import com.alvivio.model.EmployeeAuditOrNotBaseResponse
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.LocationBaseResponse
import com.alvivio.model.OfflineTicketResponse
import com.alvivio.model.OnBoardingEmployeeDetails
import com.alvivio.model.OnboardingDesignationsDetails
import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.ScoreResponse
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SyncItemsResponse
import com.alvivio.model.TicketDetailsResponse
import com.alvivio.model.TicketListBaseResponse
import com.alvivio.model.UploadImageResponse
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.model.QRChecklistBaseResponse

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

import rx.Observable

import com.alvivio.model.AssignedChecklistBySiteCodeBaseResponse
import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

interface ApiService {

    /**
     * Login is the one call here whose result is not wrapped in Response: Retrofit's Rx adapter
     * emits the parsed ApiBaseResponse only for a 2xx reply and sends any other status to onError
     * as an HttpException, so the Response that ErrorUtils.parseError needs must be taken from
     * that exception. Email and password go as form-encoded body fields, with app_version and
     * device_id as headers. No Authorization, nonce or signature header is declared, and all four
     * arguments are non-null Strings, so both headers are present on every login request.
     */
    @FormUrlEncoded
    @POST(LOGIN)
    fun login(
            @Field("email") email: String,
            @Field("password") password: String,
            @Header("app_version") appVersion: String,
            @Header("device_id") deviceId: String): Observable<ApiBaseResponse>


    /**Site selection*/
    @GET(SITE_SELECTION)
    fun siteSelection(
            @Header("Authorization") authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Path("siteId") siteId: Int,
            @Query("user_id") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<UserLoginSiteResponse>>

    /**get all employees from api*/
    @GET(ALL_EMPLOYEES)
    fun getAllEmployees(
            @Header("Authorization") authorization: String,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Path("siteId") siteId: Int,
            @Query("page") page: Int,
            @Query("user_id") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeBaseResponse>>

    /**get employee attendance for the given date */
    @POST(GET_EMPLOYEE_ATTENDANCE)
    @FormUrlEncoded
    fun getEmployeeAttendance(
            @Header("Authorization") authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Field("employee_id") employeeId: Int,
            @Field("site_id") siteId: Int,
            @Field("date") date: String,
            @Field("user_id") useId: Int,
            @Field("source") source: String,
            @Field("designation_id") designationId: Int,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeAttendance>>

    /**get site details */
    @FormUrlEncoded
    @POST(SITE_DETAILS)
    fun getSiteDetails(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Field("site_id") siteId: Int,
            @Field("date") date: String,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<SiteAttendanceDetailsBaseResponse>>

    /*get site employees and sort by date*/
    @FormUrlEncoded
    @POST(SITE_EMPLOYEES)
    fun getSiteEmployees(
            @Header("Authorization") authorization: String,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Query("page") page: Int,
            @Field("id") siteId: Int,
            @Field("date") date: String,
            @Field("items") items: Int,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeBaseResponse>>

    /*get site employees without an items count*/
    @FormUrlEncoded
    @POST(SITE_EMPLOYEES)
    fun getSiteEmployees(
            @Header("Authorization") authorization: String,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Query("page") page: Int,
            @Field("id") siteId: Int,
            @Field("date") date: String,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeBaseResponse>>

    /**get all designation based on selected customer site*/
    @GET(SITE_DESIGNATIONS)
    fun getSiteDesignations(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Path("siteId") siteId: Int,
            @Query("user_id") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<DesignationBaseResponse>>

    /**get employees details based search query*/
    @FormUrlEncoded
    @POST(SITE_EMPLOYEES)
    fun searchSiteEmployees(
            @Header("Authorization") authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Query("page") page: Int,
            @Field("id") siteId: Int,
            @Field("date") date: String,
            @Field("query") query: String,
            @Field("items") items: Int,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeBaseResponse>>

    /**search all employees based search query*/
    @GET(ALL_EMPLOYEES)
    fun searchAllEmployees(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Path("siteId") siteId: Int,
            @Query("page") pageNumber: Int,
            @Query("query") query: String,
            @Query("user_id") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeBaseResponse>>

    /**save attendance for employees*/
    @POST(ADD_ATTENDANCE)
    @FormUrlEncoded
    fun saveAttendanceForEmployee(
            @Header("Authorization") authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") shA1Signature: String,
            @Field("time_in") timeIn: String,
            @Field("time_out") timeOut: String,
            @Field("attendance") attendance: Int,
            @Field("date") date: String,
            @Field("employee_id") employeeId: Int,
            @Field("employee_site_id") employeeSiteId: Int,
            @Field("site_id") siteId: Int,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<ApiBaseResponse>>

    /*save attendance offline*/
    @FormUrlEncoded
    @POST(ADD_ATTENDANCE_OFFLINE)
    fun saveAttendanceOffline(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Field("data") data: String,
            @Field("site_id") siteId: Int,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<ApiOfflineSyncResponse>>

    /**get designation list for all*/
    @GET(GET_ALL_DESIGNATION)
    fun getEmployeeDesignationBySiteId(
            @Header("Authorization") Authorization: String?,
            @Path("site_id") siteId: Int,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeDesignationResponse>>

    /*get releations ships list*/
    @GET(GET_RELEATIONS)
    fun getAllReleationships(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeReleationShipResponse>>

    /*get banks list*/
    @GET(GET_ALL_BANKS)
    fun getAllBanksList(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<BankDetailsBaseResponse>>

    /**save employee details for on boarding*/
    @POST(ADD_EMPLOYEE_ONBOARDING_DETAILS)
    fun saveEmployeeOnBoardingDetails(
            @Header("Authorization") Authorization: String?,
            @Body details: EmployeeOnboardingDetails,
            @Header("app_version") appVersion: String?): Observable<Response<ApiBaseResponse>>

    /**
     * Each entry of params becomes one query parameter, its value turned to text with toString()
     * and URL-encoded; a map of a to 2 and b to 1 requests onboarding/employees_status?a=2&b=1,
     * though a HashMap may emit the two in either order. Like the other onboarding calls,
     * relationships and banks lists and the onboarding save, it carries only Authorization and
     * app_version, with no nonce or signature header, so these requests are signed differently
     * from the site and attendance calls above.
     */
    @GET(GET_ONBOARDING_EMPLOYEES)
    fun getOnBoardingEmployees(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?,
            @QueryMap params: HashMap<String, Any>?): Observable<Response<OnBoardingEmployeeDetails>>

    /**get offline list of designations*/
    @GET(GET_OFFLINE_DESIGNATIONS)
    fun getOnBoardingEmployeeDesignations(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<OnboardingDesignationsDetails>>

    /**get employee details using employee ID*/
    @GET(GET_ONBOARDING_EMPLOYEE_DETAILS)
    fun getOnBoardingEmployeeDetails(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?,
            @Path("employee_id") employeeId: Int): Observable<Response<EmployeeDetailsResponse>>

    /**get site list for user*/
    @GET(SITE_LIST)
    fun getSitesList(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Path("userId") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<ApiBaseResponse>>

    /**add employee to site*/
    @FormUrlEncoded
    @POST(ADD_EMPLOYEE)
    fun addEmployeeToSite(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Field("employee_id") employeeId: Int,
            @Field("site_id") siteId: Int,
            @Field("designation_id") designationId: Int,
            @Field("user_id") userId: Int,
            @Field("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<ApiBaseResponse>>

    /**get location details*/
    @GET(GET_LOCATION)
    fun getLocations(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<LocationBaseResponse>>

    @GET
    fun getChecklistAssigned(
            @Url assignedUrl: String,
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<ChecklistBaseResponse>>

    /**
     * The checklist id replaces {checklist_id} in GET_AUDIT_CHECKLIST as a URL-encoded path
     * segment, so id 42 requests checklist/getChecklistAssign/42, and the reply is parsed as
     * AuditSummaryScoreResponse. From here to the end of the interface no call sends the nonce and
     * signature headers except getQRChecklistByUserType, getAssignedChecklistBySite and
     * getNumberOfItemsForSync; the rest carry only Authorization and app_version, so a change to
     * the signing scheme touches just those three among the checklist, audit, ticket, upload and
     * password calls.
     */
    @GET(GET_AUDIT_CHECKLIST)
    fun getAuditCheckListById(
            @Header("Authorization") Authorization: String?,
            @Path("checklist_id") id: Int,
            @Header("app_version") appVersion: String?): Observable<Response<AuditSummaryScoreResponse>>

    /**
     * The fixed Content-Type header labels the payload as UTF-8 JSON. The body is a ready-made
     * RequestBody, so Retrofit sends it without running the converter, and the caller must
     * serialise the answers to JSON itself before calling. The reply is a plain ApiBaseResponse,
     * unlike saveAuditChecklistSummary, which posts the same kind of body to another endpoint and
     * gets a ScoreResponse back.
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST(SUBMIT_ANSWERS)
    fun saveCheckListSummary(
            @Header("Authorization") Authorization: String?,
            @Body jsonBoady: RequestBody,
            @Header("app_version") appVersion: String?): Observable<Response<ApiBaseResponse>>

    /**audit report for submited summary*/
    @POST(GET_AUDIT_REPORT)
    fun getAuditReport(
            @Header("Authorization") Authorization: String?,
            @Query("site_id") siteId: Int,
            @Query("checklist_id") checklistId: Int,
            @Query("checklist_type") checklisttype: Int,
            @Header("app_version") appVersion: String?): Observable<Response<ScoreResponse>>

    /*download audit report*/
    @GET(GET_AUDIT_REPORT_DOWNLOAD)
    fun getAuditReportDownload(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?,
            @Path("id") auditScoreId: Int): Observable<Response<AuditDownloadResponse>>

    /**
     * Same request shape as saveCheckListSummary, a caller-built JSON RequestBody under a fixed
     * UTF-8 JSON Content-Type, but posted to ADD_AUDIT_CHECKLIST_SUMMARY and parsed as
     * ScoreResponse. getAuditReport returns the same ScoreResponse type when it asks for the
     * calculation by its site_id, checklist_id and checklist_type query parameters with no request
     * body, so both calls parse into one model and a change to ScoreResponse affects the submit
     * result and the fetched report alike.
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST(ADD_AUDIT_CHECKLIST_SUMMARY)
    fun saveAuditChecklistSummary(
            @Header("Authorization") Authorization: String?,
            @Body jsonBoady: RequestBody,
            @Header("app_version") appVersion: String?): Observable<Response<ScoreResponse>>

    /**get employee audit or not*/
    @POST(EMP_AUDIT_OR_NOT)
    fun getEmployeeAuditNot(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<EmployeeAuditOrNotBaseResponse>>

    /**get sites based on user for audit*/
    @GET(GET_SITE_BASED_ON_USER_AUDIT)
    fun getSitesByUser(
            @Header("Authorization") Authorization: String?,
            @Query("user_id") userId: Int,
            @Header("app_version") appVersion: String?): Observable<Response<SiteByUserResponse>>

    /**get Offline Audits List*/
    @GET(GET_CHECKLIST_OFFLINE)
    fun getOfflineAuditList(
            @Header("Authorization") Authorization: String?,
            @Query("type") type: Int,
            @Header("app_version") appVersion: String?): Observable<Response<AuditOfflineBaseResponse>>

    /**get Offline Qr List*/
    @GET(GET_CHECKLIST_OFFLINE)
    fun getOfflineQrList(
            @Header("Authorization") Authorization: String?,
            @Query("type") type: Int,
            @Header("app_version") appVersion: String?): Observable<Response<QrOfflineBaseResponse>>

    /**
     * Ticket Apis
     */
    @GET(GET_SITE_TICKETS)
    fun getAllSiteTickts(
            @Header("Authorization") Authorization: String?,
            @QueryMap data: HashMap<String, Any>?,
            @Header("app_version") appVersion: String?): Observable<Response<TicketListBaseResponse>>

    /**get Offline tickets for Tickets feature*/
    @GET(GET_OFFLINE_TICKETS)
    fun getOfflineTicketList(
            @Header("Authorization") Authorization: String?,
            @Query("site_code") siteCode: String,
            @Header("app_version") appVersion: String?): Observable<Response<OfflineTicketResponse>>

    /**get Ticket details using ticket id*/
    @GET(GET_TICKET)
    fun getTicketDetailsById(
            @Header("Authorization") Authorization: String?,
            @Query("id") id: Int,
            @Header("app_version") appVersion: String?): Observable<Response<TicketDetailsResponse>>

    /**save comment for ticket */
    @POST(UPDATE_TICKET)
    fun saveCommentToTicket(
            @Header("Authorization") Authorization: String?,
            @Query("id") id: Int,
            @Query("ticket_status") status: Int,
            @Query("comment") comment: String,
            @Query("commented_by") commentedBy: Int,
            @Header("app_version") appVersion: String?): Observable<Response<TicketDetailsResponse>>

    /**get users list for ticket assignment*/
    @GET(GET_TICKET_ASSIGN_USERS)
    fun getAssignUsers(
            @Header("Authorization") Authorization: String?,
            @QueryMap params: Map<String, String>,
            @Header("app_version") appVersion: String?): Observable<Response<AssignUsersTicekts>>

    /* hitting off line api's */
    @GET(GET_TICKET_ASSIGN_USERS)
    fun getOfflineAssignUsersForTickets(
            @Header("Authorization") Authorization: String?,
            @QueryMap params: Map<String, String>,
            @Header("app_version") appVersion: String?): Observable<Response<AssignUsersList>>

    @FormUrlEncoded
    @POST(CREATE_TICKET)
    fun saveTicketDetails(
            @Header("Authorization") Authorization: String?,
            @QueryMap ticketDetails: HashMap<String, Any>,
            @Field("attachment") attachment: String,
            @Header("app_version") appVersion: String?): Observable<Response<TicketDetailsResponse>>

    /**get all sites*/
    @GET(GET_ALL_SITES)
    fun getAllSites(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?): Observable<Response<SiteByUserResponse>>

    /**
     * Qr Checklist API
     */

    /**get Qr checklist for all users*/
    @GET(GET_QR_CHECKLIST_BY_TYPE)
    fun getQRChecklistByUserType(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Header("app_version") appVersion: String?): Observable<Response<QRChecklistBaseResponse>>

    /**get QR Checklist for filter based on checklist Id*/
    @GET(GET_QR_CHECKLIST_TIME)
    fun getQRChecklistByChecklistId(
            @Header("Authorization") Authorization: String?,
            @Query("checklist_user_assign_id") checklist_user_assign_id: Int,
            @Header("app_version") appVersion: String?): Observable<Response<QRChecklistTimeResponse>>

    /**get assigned checklist by site code*/
    @GET(GET_ALL_CHECKLIST_ASSIGN)
    fun getAssignedChecklistBySite(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Query("page") page: Int,
            @Query("items") items: Int,
            @Query("site_code") siteCode: String,
            @Query("type") type: Int,
            @Header("app_version") appVersion: String?): Observable<Response<AssignedChecklistBySiteCodeBaseResponse>>

    /**get sync items count details for login user*/
    @GET(GET_SYNC_ITEMS)
    fun getNumberOfItemsForSync(
            @Header("Authorization") Authorization: String?,
            @Header("x-sila-nonce") nonce: String,
            @Header("x-sila-signature") signature: String,
            @Query("user_id") userId: Int,
            @Query("source") source: String,
            @Header("app_version") appVersion: String?): Observable<Response<SyncItemsResponse>>

    @Multipart
    @POST(UPLOAD_Images)
    fun uploadImages(
            @Header("Authorization") Authorization: String?,
            @Part image: MultipartBody.Part?,
            @Header("app_version") appVersion: String?): Observable<Response<UploadImageResponse>>

    /**
     * Sends the image as a single multipart part, as uploadImages does, while checklist_id and
     * site_id travel as query parameters on the URL rather than as extra parts; id 7 and siteId 3
     * post to capture_image/upload?checklist_id=7&site_id=3. Where each value lands is fixed by
     * its annotation, not by its position in the signature, so app_version, declared between the
     * part and the two ids, is still sent as a header.
     */
    @Multipart
    @POST(UPLOAD_QRCODE_IMAGES)
    fun uploadQrCodeCaptureImages(
            @Header("Authorization") Authorization: String?,
            @Part image: MultipartBody.Part?,
            @Header("app_version") appVersion: String?,
            @Query("checklist_id") id: Int,
            @Query("site_id") siteId: Int): Observable<Response<UploadImageResponse>>

    /**change password for login user*/
    @POST(CHANGE_PASSWORD)
    fun changePasswordForLoginUser(
            @Header("Authorization") Authorization: String?,
            @Header("app_version") appVersion: String?,
            @Body data: HashMap<String, String>?): Observable<Response<ApiBaseResponse>>
}
