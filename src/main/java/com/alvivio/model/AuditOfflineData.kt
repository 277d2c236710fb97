/*
 * Holds one offline audit entry, with its site, sub-location and checklist identifiers and its
 * questions. It converts itself into an AuditScoreChecklist, mapping each question through
 * toScoreQuestionItem in list order.
 */
package com.alvivio.model

data class AuditOfflineData(
    val id:Int,
    val group_code:String,
    val site_id:Int,
    val site_name:String,
    val site_code:String,
    val sub_location_id:String,
    val sub_location_name:String,
    val checklist_id:Int,
    val checklist_name:String,
    val checklist_type:Int,
    val isQRCodeGenerated:Int,
    val question_data:List<Question_data>
){
    fun toAuditScoreChecklist():AuditScoreChecklist{
        val questionLists = mutableListOf<ScoreQuestionItem>()
        for(question in question_data){
            questionLists.add(question.toScoreQuestionItem())
        }
        // Arguments are passed by position, so this order must match the parameter order of
        // AuditScoreChecklist's constructor.
        return AuditScoreChecklist(
            site_name,
            checklist_type,
            checklist_name,
            checklist_id,
            site_id,
            sub_location_id,
            sub_location_name,
            id,
            site_code,
            questionLists
        )
    }
}
