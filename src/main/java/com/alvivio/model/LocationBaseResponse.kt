/*
 * Response bundling a status code with lists of states and cities.
 */
package com.alvivio.model

data class LocationBaseResponse(
    val status_code: Int,
    val states: List<States>,
    val cities: List<Cities>
)
