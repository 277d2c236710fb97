/*
 * Wraps an OnBoardingDetails page with a message code and an integer status code.
 */
package com.alvivio.model

data class OnBoardingEmployeeDetails(
    val `data`: OnBoardingDetails,
    val message_code: String,
    val status_code: Int
)
