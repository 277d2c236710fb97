/*
 * Lists a checklist's questions with their answers and shows an attachment icon for questions that
 * have a captured image. The adapter holds the whole ChecklistResponse, and each holder reads its
 * row from question_data by adapter position when it binds. A tap on the icon passes that position
 * to the onViewClick callback, which the owner supplies.
 */
package com.alvivio.ui.createticket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R

import com.alvivio.model.ChecklistQuestion
import com.alvivio.model.ChecklistResponse

class CheckListSummaryAdapter : RecyclerView.Adapter<CheckListSummaryAdapter.QuestionSummary>() {

    var questionSummaryList: ChecklistResponse? = null

    /**
     * By default this does nothing, so taps are ignored until the owner assigns a handler.
     */
    var onViewClick: (Int)->Unit = {

    }
    fun setQuestionAndAnswerSummary(
        questionSummary: ChecklistResponse?
    ) {
        this.questionSummaryList = questionSummary
        notifyDataSetChanged()
    }

    inner class QuestionSummary(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val questionView: AppCompatTextView = itemView.findViewById(R.id.tvQuestion)
        val answerView: AppCompatTextView = itemView.findViewById(R.id.tvAnswer)
        val viewAttachment : AppCompatImageView = itemView.findViewById(R.id.view_attachment)
        fun bind() {
            val question: ChecklistQuestion?= questionSummaryList?.question_data?.get(adapterPosition)
            questionView.text = question?.question
            answerView.text = question?.answer
            val isCaptured : Int? = question?.is_captured
            // is_captured can only equal 1 when question is non-null, so the !! below holds. The
            // icon shows only if capture_image is also non-empty; for example, is_captured 1 with
            // an empty image hides it.
            if (isCaptured == 1){
                val captureImage: String? = question!!.capture_image
                viewAttachment.visibility = if (captureImage.isNullOrEmpty())  View.GONE else View.VISIBLE
            }
            else viewAttachment.visibility = View.GONE
            // adapterPosition is read when the click happens, not when the row binds, so the index
            // matches the row's current place in the list.
            viewAttachment.setOnClickListener {
                onViewClick(adapterPosition)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionSummary {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checklist_summary, parent, false)
        return QuestionSummary(itemView)
    }

    override fun getItemCount(): Int {
        return questionSummaryList?.question_data?.size!!
    }

    override fun onBindViewHolder(holder: QuestionSummary, position: Int) {
        holder.bind()
    }

}
