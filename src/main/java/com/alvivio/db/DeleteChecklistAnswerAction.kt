/*
 * Deletes checklist answer rows matching the response's id and returns the count. The column named
 * in the where clause is taken from ChecklistQuestionTable.ID, not from ChecklistAnswerTable.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.delete

class DeleteChecklistAnswerAction(private val checklistResponse: ChecklistResponseTable) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.delete(ChecklistAnswerTable.TABLE_NAME,
                "${ChecklistQuestionTable.ID} = ${checklistResponse.id}")
    }
}
