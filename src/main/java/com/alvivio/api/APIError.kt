/*
 * Error model with a status code and message, read through accessors.
 */
package com.alvivio.api

class APIError {

    private var status_code = 0

    private val message: String = ""

    fun status(): Int = status_code

    fun message(): String = message
}
