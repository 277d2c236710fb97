// A small stand-in for the Anko library (org.jetbrains.anko.db), which isn't served: the
// SQLiteDatabase helpers the app calls (createTable, insert, select, update, delete) and row
// parsing. Values always go to SQLite as bound arguments: a "{name}" in a where(...) clause becomes
// a "?" bound to the value given for name.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

/** Turns one row, as a map of column name to value, into a T. */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val escapedTableName = tableName.replace("`", "``")
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS" else ""
    execSQL(columns.joinToString(", ", prefix = "CREATE TABLE $ifNotExistsText `$escapedTableName`(", postfix = ");") {
        "${it.first} ${it.second.render()}"
    })
}

/** Returns the new row id, or -1 when SQLite rejects the row. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, values)

/** Deletes the rows matching whereClause (every row when it is empty) and returns their count. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    if (whereClause.isEmpty()) return delete(tableName, null, null)
    val (selection, selectionArgs) = bindArguments(whereClause, args)
    return delete(tableName, selection, selectionArgs)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String,
                         private val columns: Array<out String>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var limit: String? = null

    fun where(select: String, vararg args: Pair<String, Any>) = whereArgs(select, *args)

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (sql, bound) = bindArguments(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    /** select keeps its own "?" placeholders, bound to args in order. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T : Any> parseList(parser: MapRowParser<T>): List<T> = doExec().parseList(parser)

    fun <T : Any> parseOpt(parser: MapRowParser<T>): T? = doExec().parseOpt(parser)

    private fun doExec(): Cursor =
        db.query(false, tableName, columns, selection, selectionArgs, null, null, null, limit)
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String,
                         private val values: Array<out Pair<String, Any?>>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun where(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val (sql, bound) = bindArguments(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    /** Returns the number of rows changed. */
    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

/** Parses every row, then closes the cursor. */
fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) list.add(parser.parseRow(readColumnsMap()))
    list
}

/** Null when there is no row; throws when there is more than one. Closes the cursor. */
fun <T : Any> Cursor.parseOpt(parser: MapRowParser<T>): T? = use {
    if (count > 1) throw SQLiteException("parseSingle accepts only cursors with getCount() == 1")
    if (!moveToFirst()) null else parser.parseRow(readColumnsMap())
}

// INTEGER values come back as Long and REAL ones as Double.
private fun Cursor.readColumnsMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    for (i in 0 until columnCount) {
        map[getColumnName(i)] = when (getType(i)) {
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> getString(i)
        }
    }
    return map
}

private val argumentPattern = Regex("""\{([^}]*)\}""")

// Each "{name}" becomes "?" and its value is bound in the same order.
private fun bindArguments(clause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = ArrayList<String>()
    val sql = argumentPattern.replace(clause) { match ->
        val key = match.groupValues[1]
        bound.add((values[key] ?: throw IllegalStateException("Can't find a value for key $key")).toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return values
}
