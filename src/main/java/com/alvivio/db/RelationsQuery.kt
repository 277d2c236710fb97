/*
 * Loads every onboarding_relationship row into the caller's list as a Releations entry, reading
 * the relation text from relation_name.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.Releations
import org.jetbrains.anko.db.select

class RelationsQuery(private val releations: ArrayList<Releations>,
                    ) {

    operator fun invoke(db: SQLiteDatabase): List<List<Any>> {
        val select = db.select("onboarding_relationship")
        return select.parseList(RelationsRowParser(releations))
    }
}
