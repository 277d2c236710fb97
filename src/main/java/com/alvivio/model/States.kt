package com.alvivio.model

/**
 * A state of locations/all; its cities point to it through state_id.
 */
data class States(val id: Int, val name: String)
