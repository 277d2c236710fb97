/*
 * Shows each question in an AuditScoreChecklist as a row with question, answer and score text,
 * plus an attachment icon. Each holder reads its row from the shared data field by adapter
 * position, so changes to data appear only after the adapter is notified. Taps on the icon report
 * the row position through onViewClick.
 */
package com.alvivio.ui.audits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.AuditScoreChecklist

class ChecklistSectionAdapter(
    var data: AuditScoreChecklist?
) :
    RecyclerView.Adapter<ChecklistSectionAdapter.AuditSummaryHolder>() {

    /**
     * Set to the parent's context whenever a holder is created, so it stays null until the first
     * row exists.
     */
    var context: Context? = null

    /**
     * Gets the tapped row's position; it does nothing until the screen assigns a handler.
     */
    var onViewClick: (Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuditSummaryHolder {
        context = parent.context
        val cell = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checklist_summary_next, parent, false)
        return AuditSummaryHolder(cell)
    }

    override fun getItemCount(): Int {
        // Throws if data or its question_data is null, so both must be set before the list is laid
        // out.
        return data?.question_data!!.size
    }

    override fun onBindViewHolder(holder: AuditSummaryHolder, position: Int) {
        holder.bind()
    }

    inner class AuditSummaryHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val questionView: AppCompatTextView = itemView.findViewById(R.id.tvQuestion)
        private val answerView: AppCompatTextView = itemView.findViewById(R.id.tvAnswer)
        private val scoreView: AppCompatTextView = itemView.findViewById(R.id.tvResultScore)
        val viewAttachment: AppCompatImageView = itemView.findViewById(R.id.view_attachment)

        fun bind() {
            val question: String? = data?.question_data?.get(adapterPosition)?.question
            questionView.text = question

            val score: String? = data?.question_data?.get(adapterPosition)?.score
            scoreView.text = score

            val answer: String? = data?.question_data?.get(adapterPosition)?.answer ?: ""
            answerView.text = answer

            // The icon shows only when is_captured is exactly 1 and capture_image is non-empty;
            // for example, is_captured 1 with capture_image "" hides it. Every branch sets
            // visibility, so a recycled row never keeps the previous row's icon state.
            val isCaptured = data?.question_data?.get(adapterPosition)?.is_captured == 1
            if(isCaptured){
                val capturedImages: String? = data!!.question_data?.get(adapterPosition)?.capture_image
                if(!capturedImages.isNullOrEmpty()){
                    viewAttachment.visibility = View.VISIBLE
                }else{
                    viewAttachment.visibility = View.GONE
                }
            }else{
                viewAttachment.visibility = View.GONE
            }

            // adapterPosition is read when the tap happens, so the callback gets the row's current
            // position rather than its position at bind time.
            viewAttachment.setOnClickListener {
                onViewClick(adapterPosition)
            }

        }
    }
}
