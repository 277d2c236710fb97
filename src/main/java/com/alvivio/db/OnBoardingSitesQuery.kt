/*
 * Loads every onboarding_sitelist row into the caller's sitesList as SiteByUser, taking the id,
 * the site name and the site code from each row.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.SiteByUser
import org.jetbrains.anko.db.select

class OnBoardingSitesQuery(private val sitesList: ArrayList<SiteByUser>,
                    ) {

    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        val select = db.select("onboarding_sitelist")
        return select.parseList(OnBoardingSitesRowParser(sitesList))
    }
}
