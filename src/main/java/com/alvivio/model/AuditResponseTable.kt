/*
 * Holds one checklist question and answer, with an id and sync status.
 */
package com.alvivio.model

data class AuditResponseTable(
        var id: Int =0,
        var checklistQuestion: String="",
        var checklistAnswer: String="",
        var syncStatus:Int=0
)
