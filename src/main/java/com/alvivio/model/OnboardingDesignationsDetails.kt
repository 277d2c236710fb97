/*
 * Pairs a list of DesignationEmployeeDetails with a message code and an integer status code.
 */
package com.alvivio.model

data class OnboardingDesignationsDetails(
    val `data`: List<DesignationEmployeeDetails>,
    val message_code: String,
    val status_code: Int
)
