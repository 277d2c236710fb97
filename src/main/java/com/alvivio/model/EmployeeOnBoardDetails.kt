/*
 * Holds one employee onboarding record as a data class whose text fields default to empty strings
 * and whose numeric and nested-object fields default to null. Any subset of values can therefore
 * be supplied when building an instance.
 */
package com.alvivio.model

/**
 * isLoading is the only var and sits in the primary constructor, so it takes part in equals,
 * hashCode, toString and copy. Two records with identical data but different isLoading values
 * compare unequal.
 */
data class EmployeeOnBoardDetails(
    val aadhar: String = "",
    val aadhar_img: String = "",
    val acc_no: String = "",
    val acc_type: String = "",
    val action_taken: ActionTaken? = null,
    val alt_contact_no: String = "",
    val bank_ifsc_code: String = "",
    val bank_name: String = "",
    val created_at: String = "",
    val created_by: String = "",
    val date_of_joining: String = "",
    val designation_id: Int? = null,
    val dob: String = "",
    val emp_photos: String = "",
    val employee_name: String = "",
    val esic_no: String = "",
    val esic_wc: Int? = null,
    val gender: String = "",
    val get_designation: DesignationDetails? = null,
    val id: Int? = null,
    val induction_form_img: String = "",
    val local_address: String = "",
    val mobile_no: String = "",
    val nominee_name: String = "",
    val nominee_relation: Int? = null,
    val pan: String = "",
    val pan_img: String = "",
    val passbook_cheque: String = "",
    val permanent_address: String = "",
    val pf_no: String = "",
    val reject_reasone: RejectReason? = null,
    val request_raised: RequestRaised? = null,
    val signature: String = "",
    val site_code: SiteCodeDetails? = null,
    val site_id: Int? = null,
    val status: Int? = null,
    val uan: String = "",
    val updated_at: String = "",
    val updated_by: String = "",
    var isLoading: Boolean = false
)
