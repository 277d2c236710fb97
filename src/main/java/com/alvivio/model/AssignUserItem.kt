package com.alvivio.model

/**
 * Every field has a default, so it can be built with no arguments. Only isLoading is mutable.
 */
data class AssignUserItem(
        val created_at: String? = "",
        val email: String? = "",
        val employee_code: String? = "",
        val id: Int = 0,
        val name: String = "",
        val roles: List<Int>? = null,
        val sites: List<Int>? = null,
        val updated_at: String? = "",
        var isLoading: Boolean = false
)
