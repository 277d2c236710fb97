package com.alvivio.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.insert

/*
* This class insert employee on boarding data offline in db
* */
internal class SaveOfflineOnBoardingEmployeeInsert(val data:String) :(SQLiteDatabase)->Long{
  override fun invoke(db: SQLiteDatabase): Long {
    // The whole record is kept as one string, always with sync status 0.
    return db.insert(
        "onboarding_employee",
        "sync_status" to 0,
        "onboarding_emp_json" to data
    )
  }
}
