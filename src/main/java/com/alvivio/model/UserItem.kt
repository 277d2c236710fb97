/*
 * Describes a user with role and site id lists; isLoading is the only mutable field and starts
 * false.
 */
package com.alvivio.model

data class UserItem(
    val created_at: String,
    val email: String,
    val employee_code: String,
    val id: Int,
    val name: String,
    val roles: List<Int>,
    val sites: List<Int>,
    val updated_at: String,
    var isLoading: Boolean =  false
)
