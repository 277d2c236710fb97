/*
 * Parcelize generates the Parcelable code; every field is nullable, and data defaults to a new
 * EmployeeData().
 */
package com.alvivio.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmployeeDetailsResponse(
    var status_code: Int? = null,
    var message_code: String? = null,
    var data: EmployeeData? = EmployeeData()
) : Parcelable
