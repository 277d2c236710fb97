/*
 * Appends each assigned-user row, built by DbManager.parseAssignUsers, to the caller's list.
 */
package com.alvivio.db

import com.alvivio.model.AssignUserItem

import java.util.ArrayList

import org.jetbrains.anko.db.MapRowParser

class AssignUserRowParser(private val manager: DbManager,
    private val users : ArrayList<AssignUserItem>) : MapRowParser<List<AssignUserItem>> {
    override fun parseRow(columns: Map<String, Any?>): List<AssignUserItem> {
        val item = manager.parseAssignUsers(columns)
        // The same list object is returned for every row, so parseList yields that list once per
        // row.
        users.add(item)
        return users
    }
}
