package com.alvivio.db

import com.alvivio.model.SiteByUser
import org.jetbrains.anko.db.MapRowParser

class OnBoardingSitesRowParser(private val sitesList: ArrayList<SiteByUser>) : MapRowParser<List<Any>> {

    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): List<Any> {
        val siteByUser = SiteByUser()
        // site_name, id and site_code must all be present and non-NULL; any failed cast aborts the
        // parse.
        siteByUser.site_name = columns.getValue("site_name") as String
        siteByUser.id = (columns.getValue("id") as Long).toInt()
        siteByUser.site_code = columns.getValue("site_code") as String
        sitesList.add(siteByUser)

        return sitesList
    }
}
