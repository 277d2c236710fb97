/*
 * Holds a label and score pair; both are nullable and start as null.
 */
package com.alvivio.model

data class DropdownItem(
    var label: String? = null,
    var score: String? = null
)
