/*
 * Inserts the question JSON of one checklist response into ChecklistQuestionTable under the
 * response id and returns the new row id.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import com.alvivio.model.ChecklistResponseTable

import org.jetbrains.anko.db.insert

class CheckListQuestionInsert(private val checklistResponse: ChecklistResponseTable) : Function1<SQLiteDatabase, Long>{
    /**
     * The site code is not stored here, only the id and the JSON.
     */
    override fun invoke(db: SQLiteDatabase): Long {
        return db.insert(ChecklistQuestionTable.TABLE_NAME,
                ChecklistQuestionTable.ID to checklistResponse.id,
                ChecklistQuestionTable.CHECKLIST_QUESTION_JSON to checklistResponse.checklistQuestion)
    }
}
