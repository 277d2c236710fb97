/*
 * Lists the questions of an AuditScoreChecklist with question and answer text and an attachment
 * icon, using the item_checklist_summary layout. Unlike ChecklistSectionAdapter, it writes no
 * score into its rows. Holders read their row from the shared data field by adapter position, and
 * icon taps report that position through onViewClick.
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

class ChecklistSectionNextAdapter(
    var data: AuditScoreChecklist?
) :
    RecyclerView.Adapter<ChecklistSectionNextAdapter.AuditSummaryHolderNext>() {

    var context: Context? = null

    var onViewClick: (Int) -> Unit = {}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AuditSummaryHolderNext {
        context = parent.context
        val cell = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checklist_summary, parent, false)
        return AuditSummaryHolderNext(cell)
    }

    override fun getItemCount(): Int {
        // Throws if data or its question_data is null, so the list must not be laid out before
        // both are set.
        return data?.question_data!!.size
    }

    override fun onBindViewHolder(holder: AuditSummaryHolderNext, position: Int) {
        holder.bind()
    }

    inner class AuditSummaryHolderNext(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val questionView: AppCompatTextView = itemView.findViewById(R.id.tvQuestion)
        private val answerView: AppCompatTextView = itemView.findViewById(R.id.tvAnswer)
        private val scoreView: AppCompatTextView? = itemView.findViewById(R.id.tvResultScore)
        val viewAttachment: AppCompatImageView = itemView.findViewById(R.id.view_attachment)

        fun bind() {

            val question: String? = data?.question_data?.get(adapterPosition)?.question
            questionView.text = question

            // A null answer becomes an empty string, while a null question is passed to the view
            // unchanged.
            val answer: String? = data?.question_data?.get(adapterPosition)?.answer ?: ""
            answerView.text = answer

            // The icon is visible only if is_captured equals 1 and capture_image has text. Any
            // other combination sets it to GONE, which also clears the state left by a recycled
            // row.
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

            // The position is taken at tap time, so it matches the row's place in the list even
            // after items above it move.
            viewAttachment.setOnClickListener {
                onViewClick(adapterPosition)
            }
        }
    }
}
