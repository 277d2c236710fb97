package com.alvivio.model

/**
 * The user who accepted or rejected an onboarding request.
 */
data class ActionTaken(val id: Int? = null, val name: String? = null)
