package com.alvivio.db

import com.alvivio.model.Releations
import org.jetbrains.anko.db.MapRowParser

class RelationsRowParser(private val releations: ArrayList<Releations>) : MapRowParser<List<Any>> {

    // Rows accumulate in the shared list; the list itself is returned for every row
    override fun parseRow(columns: Map<String, Any?>): List<Releations> {
        val releation = Releations()
        releation.id = (columns.getValue("id") as Long).toInt()
        // The model's relation field is filled from the relation_name column; a NULL there fails
        // the String cast.
        releation.relation = columns.getValue("relation_name") as String
        releations.add(releation)

        return releations
    }
}
