/*
 * Carries a login's token, user, sites, roles and permissions; the password fields default to
 * empty and 0.
 */
package com.alvivio.model

data class UserLoginData(
    val token: String,
    val user_id: String,
    val user_name: String,
    val sites: List<LoginSite>,
    val roles: List<Int>,
    val permissions: List<Int>,
    val password_reset_limit: String = "",
    val password_updated: Int = 0
)
