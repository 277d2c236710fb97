/*
 * A city record tied to its state through the state_id field.
 */
package com.alvivio.model

data class Cities(val id: Int, val state_id: Int, val name: String)
