/*
 * Wraps a single LoginSite with a message code and a numeric status code.
 */
package com.alvivio.model

data class UserLoginSiteResponse(
	val message_code: String,
	val status_code: Int,
	val data: LoginSite
)
