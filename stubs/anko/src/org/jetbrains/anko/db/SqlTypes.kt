// A small stand-in for the Anko library (org.jetbrains.anko.db), which isn't served: the column
// types, modifiers and table constraint the app's createTable calls use.
package org.jetbrains.anko.db

class SqlType(val name: String, val modifier: String? = null) {
    fun render() = if (modifier == null) name else "$name $modifier"
}

class SqlTypeModifier(val modifier: String)

/** INTEGER + PRIMARY_KEY + AUTOINCREMENT renders as "INTEGER PRIMARY KEY AUTOINCREMENT". */
operator fun SqlType.plus(m: SqlTypeModifier): SqlType =
    SqlType(name, if (modifier == null) m.modifier else "$modifier ${m.modifier}")

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")

val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")
val UNIQUE = SqlTypeModifier("UNIQUE")

/** A table constraint, passed among the columns: it renders as the column-less entry. */
fun FOREIGN_KEY(columnName: String, referenceTable: String, referenceColumn: String): Pair<String, SqlType> =
    "" to SqlType("FOREIGN KEY($columnName) REFERENCES $referenceTable($referenceColumn)")
