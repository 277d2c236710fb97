/*
 * Lists the time windows of one checklist response, one row per entry in data.data, each showing a
 * serial number, a start time and an end time. The response is read directly on every count and
 * bind, and the adapter never calls notify itself.
 */
package com.alvivio.ui.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.model.QRChecklistTimeData
import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.model.ScoreAdapterData

class QRChecklistTimeAdapter(var data: QRChecklistTimeResponse?) : RecyclerView.Adapter<QRChecklistTimeAdapter.QRChecklistHolder>() {

    var context: Context? = null

    val scoreDataList: MutableList<ScoreAdapterData> = mutableListOf<ScoreAdapterData>()

    fun getAllList(): QRChecklistTimeResponse? = data


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QRChecklistHolder {
        context = parent.context
        return QRChecklistHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_qr_checklist_table, parent, false)
        )
    }


    override fun getItemCount(): Int {
        // A null response or a null list gives zero rows.
        return data?.data?.size ?: 0
    }

    override fun onBindViewHolder(holder: QRChecklistHolder, position: Int) {
        // A null entry is skipped, so its row keeps whatever it last showed.
        data?.data?.get(position)?.let { holder.bind(it) }

    }


    inner class QRChecklistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val qrFromTime = itemView.findViewById<TextView>(R.id.tv_from_time)
        private val qrToTime = itemView.findViewById<TextView>(R.id.tv_to_time)
        private val qrSrNo = itemView.findViewById<TextView>(R.id.tv_sr_no)

        fun bind(timeData: QRChecklistTimeData) {

            // Finds the row's item by the holder position, then takes indexOf, which returns the
            // first equal entry. Two equal entries therefore show the same number. At position 2
            // with distinct entries, the row shows "3".
            val selectedItem = data?.data?.get(position)
            var index = data?.data?.indexOf(selectedItem)

            qrSrNo.text = (index!! + 1).toString()
            // Times are shown exactly as given, with no formatting.
            qrFromTime.text = timeData.start_time
            qrToTime.text = timeData.end_time

        }
    }

}
