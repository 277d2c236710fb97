/*
 * Sets sync_status to 1 on the onboarding employee row with the given id and returns how many rows
 * the update changed.
 */
package com.alvivio.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.update

class ChangeSyncStatusForEmployeeAction(private val id:Int) : (SQLiteDatabase) -> Int {
    override fun invoke(db: SQLiteDatabase): Int {
        return db.update("onboarding_employee",
                "sync_status" to 1)
                .where("id=" + id)
                .exec()
    }
}
