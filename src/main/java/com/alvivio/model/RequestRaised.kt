package com.alvivio.model

/**
 * The user who raised an onboarding request.
 */
data class RequestRaised(val id: Int? = null, val name: String? = null)
