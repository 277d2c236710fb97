/*
 * Shows an audit question's answer options as radio buttons inside one RecyclerView row and
 * reports the chosen label and its score to the listener. setAnswersData replaces the options and
 * redraws the row. previousAnswer only stores a label, so it must be called before the next bind
 * for that option to appear pre-checked. Each bind rebuilds the RadioGroup from scratch.
 */
package com.alvivio.ui.audits

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.DropdownItem

class AuditAnswerAdapter(val onAnswerSelectedListener: OnAuditAnswerSelectedListener)
    : RecyclerView.Adapter<AuditAnswerAdapter.AuditAnswerGroupHolder>() {

    private var answerList: List<DropdownItem> = ArrayList()
    private var mPreviousSelectedAnswer = ""
    var context: Context? = null
    interface OnAuditAnswerSelectedListener{
        fun onAuditAnswerSelection(position: Int, answer: String, selectedOptionScore: String)
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setAnswersData(listAnswers: List<DropdownItem>?) {
        // A null list keeps the current options but still triggers a redraw.
        listAnswers?.let {
            this.answerList = listAnswers
        }
        notifyDataSetChanged()
    }

    fun previousAnswer(answer: String) {
        mPreviousSelectedAnswer = answer
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuditAnswerGroupHolder {
        return AuditAnswerGroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_question, parent, false)).also {
            // The row's context is kept so that onBindViewHolder can create RadioButtons with it.
            context = it.itemView.context
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AuditAnswerGroupHolder, position: Int) {
        // A rebound row starts empty, and its old listener must not fire during the pre-check.
        holder.rbGroup.setOnCheckedChangeListener(null)
        holder.rbGroup.removeAllViews()
        for (i in answerList.indices) {
            val rButton = RadioButton(context)
            rButton.text = answerList[i].label
            rButton.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The generated id lets the RadioGroup report the checked button through
            // checkedRadioButtonId.
            rButton.id = View.generateViewId()
            holder.rbGroup.addView(rButton)
            if (answerList[i].label == mPreviousSelectedAnswer)
                rButton.isChecked = true
        }

        // The listener is attached after the pre-check, so restoring the previous answer does not
        // fire the callback.
        holder.rbGroup.setOnCheckedChangeListener { group, _ ->
            val selectedRadioButton: RadioButton = group.findViewById(group.checkedRadioButtonId)
            // The score is found by comparing labels. With duplicate labels the last match wins,
            // and with no match the score stays an empty string.
            var selectedOptionScore = ""

            answerList.forEach{
                if (it.label.toString() == selectedRadioButton.text.toString()) selectedOptionScore = it.score.toString()
            }

            // position is always 0, because the adapter has only one row.
            onAnswerSelectedListener.onAuditAnswerSelection(position, selectedRadioButton.text.toString(), selectedOptionScore)
        }
    }

    override fun getItemCount(): Int {
        // All options sit in one row's RadioGroup, so the adapter reports one item even when
        // answerList is empty.
        return 1
    }

    inner class AuditAnswerGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rbGroup: RadioGroup = itemView.findViewById(R.id.answer_group)
    }
}
