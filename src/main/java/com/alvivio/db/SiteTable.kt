/*
 * Names the table that stores each site as a single JSON column.
 */
package com.alvivio.db

object SiteTable {
    val TABLE_NAME = "site_table"
    val ID= "id"
    val SITE_JSON= "site_json"
}
