package com.alvivio.db

import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.MapRowParser

class SitesRowParser(private val checklistResponseTableList: ArrayList<ChecklistResponseTable>) : MapRowParser<List<Any>> {

    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): ArrayList<ChecklistResponseTable> {
        val checklistResponseTable = ChecklistResponseTable()
        checklistResponseTable.id = (columns.getValue(SiteTable.ID) as Long).toInt()
        // The site JSON is stored in checklistQuestion; siteCode is not assigned here, unlike in
        // the checklist parser.
        checklistResponseTable.checklistQuestion = columns.getValue(SiteTable.SITE_JSON) as String
        checklistResponseTableList.add(checklistResponseTable)

        return checklistResponseTableList
    }
}
