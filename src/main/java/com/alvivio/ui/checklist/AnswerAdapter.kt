/*
 * Shows a question's answer choices as one RecyclerView row holding a radio group, which is
 * rebuilt from the answer list on each bind. A saved previous answer is pre-checked by matching
 * its text. Each change of the checked button is reported through OnAnswerSelectedListener with
 * the row position and that button's text.
 */
package com.alvivio.ui.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R

class AnswerAdapter(val onAnswerSelectedListener: OnAnswerSelectedListener) :
    RecyclerView.Adapter<AnswerAdapter.QuestionHolder>() {

    private var answerList: List<String> = arrayListOf<String>()
    var context: Context? = null
    private var mSelectedAnswerPosition: Int = -1
    private var mSelectedAnswer: String = ""
    private var mPreviousSelectedAnswer: String = ""


    /**
     * Holds the radio group that onBindViewHolder fills with one button per answer.
     */
    inner class QuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rbGroup: RadioGroup = itemView.findViewById(R.id.answer_group)
    }

    /**
     * Only stores the text; it takes effect at the next bind, so calling it before setAnswersData
     * makes the rebuilt group show it checked.
     */
    fun previousAnswer(answer: String) {
        mPreviousSelectedAnswer = answer
    }

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {

        // A rebind starts from an empty group, so each answer shows once.
        holder.rbGroup.removeAllViews()
        // An empty list gives 0..-1, so no buttons are added.
        val lastIndex = answerList.count()-1
        for (i in 0..lastIndex) {

            //Create radio button
            val radioButton = RadioButton(context)
            radioButton.text = answerList[i]
            radioButton.textSize = 16F
            // context is set in onCreateViewHolder, which runs for a holder before it is first
            // bound.
            radioButton.typeface = ResourcesCompat.getFont(context!!, R.font.lato)
            radioButton.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // The group tracks its checked button by id, and the listener below finds the chosen
            // button by that id, so each button needs a unique one.
            radioButton.id = View.generateViewId()

            holder.rbGroup.addView(radioButton)

            //if we have saved previous answer
            if (answerList[i] == mPreviousSelectedAnswer)
                // Checking a button in a RadioGroup unchecks the one checked before it, so if
                // several answers share the text, the last match stays checked.
                radioButton.isChecked = true

        }

        // The listener is attached after the buttons are built, and the position it reports is the
        // one captured at this bind.
        holder.rbGroup.setOnCheckedChangeListener { radioGroup, _ ->
            val selectedId = radioGroup?.checkedRadioButtonId
            val selectedButton = radioGroup?.findViewById<RadioButton>(selectedId!!)
            onAnswerSelectedListener.onAnswerSelection(position, selectedButton!!.text.toString())
        }
    }

    /**
     * Swapping the list and notifying makes the single row rebind, which rebuilds its buttons from
     * the new answers.
     */
    fun setAnswersData(answerList: List<String>) {
        this.answerList = answerList
        this.notifyDataSetChanged()
    }

    /**
     * A null answer is ignored, so the last non-null value is kept.
     */
    fun setAnswer(answer: String?) {
        if (answer != null) {
            mSelectedAnswer = answer
        }
    }


    //inflate item view and keep its context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_question, parent, false)
        context = view.context
        return QuestionHolder(view)
    }

    /**
     * All answers live in one row's radio group, so the list always has exactly one item.
     */
    override fun getItemCount(): Int {
        return 1
    }

    interface OnAnswerSelectedListener {
        fun onAnswerSelection(position: Int, answer: String)
    }
}
