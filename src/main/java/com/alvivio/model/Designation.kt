/*
 * A designation record carrying its code, numeric id and name.
 */
package com.alvivio.model

data class Designation(val designation_code: String, val designation_id: Int, val designation_name: String)
