/*
 * Replaces the question JSON of the checklist question row whose ID equals the response's id and
 * returns the updated row count, 0 when no row has that id; ID is rewritten with its own value.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import com.alvivio.model.ChecklistResponseTable
import org.jetbrains.anko.db.update

class UpdateCheckListQuestionUpdate(val checklistResponse: ChecklistResponseTable) : (SQLiteDatabase) -> Int {

  override fun invoke(db: SQLiteDatabase): Int {

    return db.update(ChecklistQuestionTable.TABLE_NAME,
        ChecklistQuestionTable.ID to checklistResponse.id,
        ChecklistQuestionTable.CHECKLIST_QUESTION_JSON to checklistResponse.checklistQuestion
    )
        .where(ChecklistQuestionTable.ID + "=" + checklistResponse.id).exec()
  }

}
