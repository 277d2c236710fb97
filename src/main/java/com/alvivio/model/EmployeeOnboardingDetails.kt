/*
 * Holds one employee's onboarding details; every property has a default, so a record can be
 * created with no arguments and filled in afterwards.
 */
package com.alvivio.model

/**
 * Generated equals and copy cover every property, including the upload list, which copy shares
 * rather than clones; pf_no alone is val, set only through the constructor or copy.
 */
data class EmployeeOnboardingDetails (
    var status: Int = 0,
    var aadhar: String = "",
    var acc_no: String = "",
    var acc_type: Int = 0,
    var alt_contact_no: String = "",
    var bank_ifsc_code: String = "",
    var bank_name: String = "",
    var date_of_joining: String = "",
    var dob: String = "",
    var emp_photos: String = "",
    var employee_name: String = "",
    var father_name: String = "",
    var state_id: Int = 0,
    var city_id  : Int = 0,
    var esic_no: String = "",
    var local_address: String = "",
    var mobile_no: String = "",
    var pan: String = "",
    var passbook_cheque: String = "",
    var permanent_address: String = "",
    var aadhar_img: String = "",
    var pan_img: String = "",
    val pf_no: String = "",
    var uan: String = "",
    var site_id: Int = 0,
    var designation_id: Int = 0,
    var induction_form_img: String = "",
    var gender: String = "",
    var signature: String = "",
    var nominee_name: String = "",
    var nominee_relation: String = "",
    var upload_img_list: MutableList<CheckUpload> = mutableListOf(),
    var onboard_id: Int = 0
)
