/*
 * Flat checklist question-and-answer row carrying site code, timestamp and an integer sync status.
 */
package com.alvivio.model

data class ChecklistResponseTable(
    var id: Int = 0,
    var checklistQuestion: String = "",
    var checklistAnswer: String = "",
    var syncStatus: Int = 0,
    var siteCode: String = "",
    var timestamp:String = ""
)
