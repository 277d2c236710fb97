package com.alvivio.api

/**
 * Paths must be compile-time constants because ApiService passes them as annotation arguments.
 * Some paths back several methods, so changing one moves all of them.
 */
object ApiSettings {

    /**
     * Paths carry no leading slash, so Retrofit resolves them under the base URL's own path. A
     * leading slash would replace that path.
     */
    const val LOGIN = "auth/login"

    /*get user based sites*/
    const val SITE_SELECTION = "site/location/{siteId}"

    const val ALL_EMPLOYEES = "employees/random/{siteId}"
    /*get site employees list*/
    const val SITE_EMPLOYEES = "employees/site"
    /*get employee attendance based on employee id and date*/
    const val GET_EMPLOYEE_ATTENDANCE = "employees/attendance"
    /*get site details sort by date*/
    const val SITE_DETAILS = "attendance/site/counters"
    /*to save attendance for employess using employee id*/
    const val ADD_ATTENDANCE = "attendance/add"
    /*to save attendance offline feature*/
    const val ADD_ATTENDANCE_OFFLINE = "attendance/add/offline"
    /*get site designations*/
    const val SITE_DESIGNATIONS = "site/details/{siteId}/costStructure"
    /*get designation list for all*/
    const val GET_ALL_DESIGNATION = "site/details/{site_id}/costStructure"
    /*get releations ships list for on boarding employee*/
    const val GET_RELEATIONS = "relationship/all"
    /*get all banks list for on boarding employee*/
    const val GET_ALL_BANKS = "bank/all"
    /*save employee onboarding details*/
    const val ADD_EMPLOYEE_ONBOARDING_DETAILS = "onboarding/employee"
    /*get onboarding employees status*/
    const val GET_ONBOARDING_EMPLOYEES = "onboarding/employees_status"
    /*get employee onboarding offline designations list*/
    const val GET_OFFLINE_DESIGNATIONS = "onboarding/designation_offline"
    /*get employee details using id*/
    const val GET_ONBOARDING_EMPLOYEE_DETAILS = "onboarding/empDetails/{employee_id}"
    /* To get checklist assigned for all sites */
    const val GET_ALL_CHECKLIST_ASSIGN = "checklist/getAllChecklistAssign"
    /*get site list for user*/
    const val SITE_LIST = "site/{userId}"
    /*to add employee to site*/
    const val ADD_EMPLOYEE = "employees/details/sitedetail/update"
    /*get location details*/
    const val GET_LOCATION = "locations/all"
    /*get checklist for offline*/
    const val GET_CHECKLIST_OFFLINE = "checklist/getAllChecklistAssignForLoginUser"
    /*to get audit check list by id*/
    const val GET_AUDIT_CHECKLIST = "checklist/getChecklistAssign/{checklist_id}"
    /*submit all dynamic answer */
    const val SUBMIT_ANSWERS = "checklist/questionAndAnswers"
    /*get audit report calculation*/
    const val GET_AUDIT_REPORT = "checklist/viewAuditReportCalculation"
    /*download audit report*/
    const val GET_AUDIT_REPORT_DOWNLOAD = "report/getAuditReport/download/{id}"
    /*add audit checklist*/
    const val ADD_AUDIT_CHECKLIST_SUMMARY = "checklist/savequestionAndAnswersForAudit"
    /*employee audit or not*/
    const val EMP_AUDIT_OR_NOT = "checklist/empAuditOrNot"
    /*get sites based on user to audit employee*/
    const val GET_SITE_BASED_ON_USER_AUDIT = "usergroup/getSitesBasedOnUserIdForAudit"
    /*get site tickets*/
    const val GET_SITE_TICKETS = "checklist/getAllTickets"
    /*get offline ticket details*/
    const val GET_OFFLINE_TICKETS = "checklist/getAllTicketsOffline"
    /*get ticket details using ticket id*/
    const val GET_TICKET = "checklist/getTicket"
    /*update ticket status and comment*/
    const val UPDATE_TICKET = "checklist/updateTicket"
    /*get ticket assigned users list*/
    const val GET_TICKET_ASSIGN_USERS = "users/all"
    /*create new ticket*/
    const val CREATE_TICKET = "checklist/createTickets"
    /*get all sites*/
    const val GET_ALL_SITES = "sublocation/getAllSite"
    /*get qr checklist time schedule*/
    const val GET_QR_CHECKLIST_TIME = "checklist/getQRTimeSchedule?checklist_user_assign_id"
    /*get qr checklist for all users*/
    const val GET_QR_CHECKLIST_BY_TYPE = "checklist/getAllQrChecklistUserAssignForLoginUser"
    /*get assigned checklist by site code*/
    const val GET_ASSIGNED_CHECKLIST_BY_SITECODE = "checklist/getAssigenedChecklistBySiteCode"
    /*to get sync items count for login user*/
    const val GET_SYNC_ITEMS = "sync/offline/items"
    /*Upload image to server using multipart*/
    const val UPLOAD_Images = "assets/upload"
    /**
     * This shares the multipart rules of UPLOAD_Images. uploadQrCodeCaptureImages adds the
     * checklist and site ids as query parameters.
     */
    const val UPLOAD_QRCODE_IMAGES = "capture_image/upload"
    /*change password for login user*/
    const val CHANGE_PASSWORD = "users/password/change"

}
