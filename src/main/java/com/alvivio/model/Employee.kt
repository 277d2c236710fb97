/*
 * Describes an employee; every property has a default, so it can be built with no arguments.
 */
package com.alvivio.model

import com.google.gson.annotations.Expose

data class Employee(

    @Expose
    val id: Int = 0,

    val employee_id: Int = 0,
    val site_id: Int =  0,
    val employee_code: String = "",
    val employee_name: String = "",
    val dob: String = "",
    val father_name: String = "",
    val gender: String = "",
    val edu_qualification: String = "",
    val esic_no: String = "",
    val created_at: String = "",
    val deleted_at: String = "",
    val updated_at: String = "",
    val employee_site_id: Int = 0,
    var attendance: String? = "",
    val designation_id: Int = 0,
    var time_in: String = "",
    var time_out: String = "",
    var isLoading : Boolean = false,
    var syncStatus: Int = 0,
    val designation_name: String= "",

)
