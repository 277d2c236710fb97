/*
 * Holds the app's fixed values in one object, grouped into nested objects: string keys and integer
 * codes for sync state, attendance status, DAY_ codes and animation at the top level, request
 * field and header names in ApIConstants, and geofence values in Constants. It has no state and no
 * methods, so callers read the values directly. Const vals are inlined where they are used, so
 * changing one needs a rebuild of every reader. Only the Constants members are plain vals, set
 * when that object is first accessed.
 */
package com.alvivio.utils

object AppConstants {
    const val SHARED_PREF_USER_ID = "user_id"
    const val SHARED_PREF_USER_ROLE = "user_role"
    const val SHARED_PREF_USER_NAME = "user_name"
    const val EMPLOYEE_NAME = "emp_name"
    const val EMPLOYEE_DESIGNATION = "emp_designation"
    const val EMPLOYEE_CODE = "emp_code"
    const val EMPLOYEE_CODE_UI = "emp_code_ui"
    const val EMPLOYEE_SITE_ID = "emp_site_id"
    const val SHARED_PREF_IS_EMPLOYEE_AUDIT = "is_employee_audit"
    const val IS_LOGIN = "is_login"
    /**
     * The trailing space means a token appended directly after it gives "bearer <token>" with no
     * extra separator.
     */
    const val AUTH_TOKEN_APPENDED_STRING = "bearer "
    const val SHARED_PREF_AUTH_TOKEN = "auth_token"
    const val SHARED_PREF_SITE_ID = "site_id"
    const val SHARED_PREF_SITE_NAME = "site_name"
    const val SHARED_PREF_SITE_CODE = "site_code"
    const val SHARED_PREF_SITE_LATITUDE = "site_latitude"
    const val SHARED_PREF_SITE_LONGITUDE = "site_longitude"
    const val SHARED_PREF_SITE_CHECKLIST_RADIUS = "checklist_site_radius"
    const val FIRE_BASE_DEVICE_ID = "device_id"
    const val SHARED_PREF_IS_DATA_SAVED = "save_data_status"
    const val SHARED_PREF_DATA_SAVED_DATE = "save_data_date"
    const val SHARED_PREF_JOB_CREATION = "syncing_process"
    const val SHARED_PREF_SYNCING_PROCESS = "syncing_process"
    const val SHARED_PREF_SITE_RADIUS = "site_radius"
    const val IN_TIME = "in_time"
    const val OUT_TIME = "out_time"
    const val EDIT_ATTENDANCE_PERMISSIONS = "edit_permission"
    const val SELECTED_DATE = "selected_date"
    const val SHARED_PREF_IS_DOWNLOAD_IN_PROGRESS = "is_download_in_progress"
    const val SITE_DISABLED = "site_disabled"
    /**
     * The sync states rise 0, 1, 2, so a stored value can be compared by order as well as by
     * equality.
     */
    const val SYNC_NOT_STARTED = 0
    const val SYNC_STARTED = 1
    const val SYNC_COMPLETED = 2
    const val JOB_DISPATCHER_UNIQUE_ID = "sync_status_notification"
    const val ATTENDANCE = "attendance"
    /**
     * The two time defaults differ in shape: this one has hours and minutes, while
     * DEFAULT_SERVER_TIME adds seconds.
     */
    const val DEFAULT_TIME_TO_SAVE_ATTENDANCE = "00:00"
    const val DEFAULT_SERVER_TIME = "00:00:00"
    const val DEFAULT_SERVER_RADIUS = 0.0f
    /**
     * The numeric order of these codes (111 < 333 < 2222) does not follow past, current, future,
     * so compare them only for equality.
     */
    const val DAY_CURRENT = 333
    const val DAY_FUTURE = 111
    const val DAY_PAST = 2222
    const val ANIMATION_FADE = 1001
    const val ANIMATION_LEFT_TO_RIGHT = 1002
    const val ANIMATION_BOTTOM_TO_TOP = 1003
    const val ANIMATION_NONE = 1004
    const val FROM_ADD_RANDOM_EMPLOYEE = "random_employee"
    const val USER_LIST_FILE = "UserList.json"
    const val ONBOARDING_DESIGNATIONS = "OnboardingDesignations.json"
    const val QR_DATA = "qr_data"
    const val ONBOARDING_RESULT = 1234

    /**
     * The statuses run 0 to 7 without gaps; a new status needs an unused number to stay distinct.
     */
    const val ATTENDANCE_STATUS_ABSENT = 0
    const val ATTENDANCE_STATUS_PRESENT = 1
    const val ATTENDANCE_STATUS_WEEK_OFF = 2
    const val ATTENDANCE_STATUS_HOLIDAY = 3
    const val ATTENDANCE_STATUS_PRESENT_ON_HOLIDAY = 4
    const val ATTENDANCE_STATUS_PRESENT_ON_WEEK_OFF = 5
    const val ATTENDANCE_STATUS_LEAVE = 6
    const val ATTENDANCE_STATUS_COMP_OFF = 7

    /**
     * Several names here share a string, for example AUDITSCORE_ID and ID are both "id", so either
     * constant yields the same field name.
     */
    object ApIConstants {
        const val DATE = "date"
        const val STATUS = "status"
        const val ATTENDANCE = "attendance"
        const val SITE_ID = "site_id"
        const val SUB_LOCATION_ID = "sub_location_id"
        const val CREATED_BY = "created_by"
        const val SOURCE = "source"
        const val APPVERSION = "app_version"
        const val AUTHORIZATION = "Authorization"
        const val SHA1_SIGNATURE = "x-sila-signature"
        const val NONCE = "x-sila-nonce"
        const val USERID = "user_id"
        const val ISSUE = "issue"
        const val COMMENT = "comment"
        const val TICKETSTATUS = "ticket_status"
        const val CHECKLIST_USER_ASSIGN_ID = "checklist_user_assign_id"
        const val AUDITSCORE_ID = "id"
        const val COMMENTED_BY = "commented_by"
        const val EMPLOYEE_SITE_ID = "employee_site_id"
        const val CHECKLIST_TYPE = "checklist_type"
        const val CHECKLIST_ID = "checklist_id"
        const val EMAIL = "email"
        const val DESIGNATION_ID = "designation_id"
        const val TYPE = "type"
        const val TIME_IN = "time_in"
        const val TIME_OUT = "time_out"
        const val ATTACHMENT = "attachment"
        const val QUESTION_ANSWER = "question_and_answers"
        /**
         * USER_ID and SITEID are camelCase while USERID and SITE_ID are snake_case, so pick the
         * one whose spelling matches the target field.
         */
        const val USER_ID = "userId"
        const val SITEID = "siteId"
        const val FIREBASE_DEVICE_ID = "device_id"
        const val PASSWORD = "password"
        const val APP = "mobile"
        const val PAGE = "page"
        const val QUERY = "query"
        const val ROLES = "role"
        const val EMPLOYEE_ID = "employee_id"
        const val ITEMS = "items"
        const val FROM_DATE = "from_date"
        const val END_DATE = "end_date"
        const val TO_DATE = "to_date"
        const val PRIORITY = "priority"
        const val ID = "id"
        const val SITE_CODE = "site_code"
        const val OLD_PASSWORD = "old"
        const val NEW_PASSWORD = "new"
        const val DATA="data"
        const val TICKET_TYPE="ticket_type"
    }

    object Constants {
        private val PACKAGE_NAME = "com.google.android.gms.location.Geofence"
        /**
         * The template gives "com.google.android.gms.location.Geofence.GEOFENCES_ADDED_KEY". It
         * cannot be const because PACKAGE_NAME is a plain val.
         */
        val GEOFENCES_ADDED_KEY = "$PACKAGE_NAME.GEOFENCES_ADDED_KEY"
        /**
         * Declaring this as Long makes the product below Long arithmetic: 12 * 60 * 60 * 1000 =
         * 43,200,000 milliseconds.
         */
        private val GEOFENCE_EXPIRATION_IN_HOURS: Long = 12

        /**
         * Geofences expire after twelve hours.
         */
        val GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000
    }
}
