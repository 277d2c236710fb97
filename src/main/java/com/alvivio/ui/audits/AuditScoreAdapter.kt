/*
 * Shows audit score rows in a RecyclerView, each row being either a section heading or a score
 * line, chosen by the viewType stored on its ScoreAdapterData. Rows are appended one at a time
 * with insertScoreData, which sends no change notification, so the caller must notify the adapter
 * after inserting.
 */
package com.alvivio.ui.audits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.ScoreAdapterData
import com.alvivio.utils.SilaUtils
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * These are the two values getItemViewType can usefully return; any other value gets a score row.
 */
const val VIEW_TYPE_SECTION = 14
const val VIEW_TYPE_SCORE = 16

class AuditScoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; direct changes to it also need a notify call before the list redraws.
     */
    val scoreDataList = mutableListOf<ScoreAdapterData>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            VIEW_TYPE_SECTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_selection_header, parent, false)
                return AuditScoreSectionHolder(view)
            }
            VIEW_TYPE_SCORE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_score_section, parent, false)
                return AuditScoreHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_score_section, parent, false)
                return AuditScoreHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return scoreDataList.size
    }

    fun insertScoreData(scoreAdapterData: ScoreAdapterData) {
        scoreDataList.add(scoreAdapterData)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val scoreAdapterData = scoreDataList[position]
        // Dispatches on holder type rather than viewType; only one of the two checks can match.
        if (holder is AuditScoreSectionHolder) holder.bind(scoreAdapterData)
        if (holder is AuditScoreHolder) holder.bind(scoreAdapterData)
    }

    override fun getItemViewType(position: Int): Int {
        return scoreDataList[position].viewType
    }

    inner class AuditScoreSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSection: AppCompatTextView = itemView.findViewById(R.id.tv_section)
        fun bind(scoreAdapterData: ScoreAdapterData) {
            // A null label sets null text, so the heading shows empty.
            tvSection.text = scoreAdapterData.label?.let { SilaUtils.capitalizeWords(it) }
        }

    }

    inner class AuditScoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvScore: AppCompatTextView = itemView.findViewById(R.id.tv_score)
        fun bind(scoreAdapterData: ScoreAdapterData) {


            // Both values come from a keyed map; a missing "score" is printed as "null" by the
            // template.
            val value = scoreAdapterData.data?.get("score")
            val outOf = scoreAdapterData.data?.get("out_of")
            // Keeps at most two decimals and truncates: out_of 7.456 shows as "7.45", and 5.0 as
            // "5".
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.DOWN

            tvScore.text = "${value}/${df.format(outOf)}"


        }
    }

}
