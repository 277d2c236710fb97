package com.alvivio.model

/**
 * Pairs an employee_site_id and a date string with an integer status.
 */
data class ApiSyncStatus(val employee_site_id: String,val date:String,val status: Int)
