/*
 * Shows Date entries as calendar tiles with a day number and weekday name, and lets the user move
 * a single selection among them. The selected tile is the one whose isCurrentDay flag is true, and
 * binding records its position in row_index. A tap flips the flags of the tapped entry and the
 * recorded entry, notifies the OnItemClickListener and rebinds everything. Tiles at positions 0 to
 * 2 are drawn gray and ignore taps.
 */
package com.alvivio.ui.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvivio.R
import com.alvivio.ui.OnItemClickListener

class CalendarAdapter : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {

    /**
     * setCalendarDates must run before the adapter is counted or bound, because both read this
     * with !!; the caller's list is kept as is, and taps change isCurrentDay on its entries.
     */
    private var datesList: ArrayList<Date>?       = null
    private var row_index : Int                   = -1
    private var mOnItemClickListener              : OnItemClickListener? = null

    fun setCalendarDates(datesList: ArrayList<Date>){
        this.datesList  = datesList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_diary, parent, false)
        return CalendarViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        holder.bindItems(datesList!![position])
    }

    override fun getItemCount(): Int {
        return datesList!!.size
    }

    inner class CalendarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(date: Date) {
            val dayNumber : TextView                      = itemView.findViewById(R.id.day_of_month)
            val dayName   : TextView                      = itemView.findViewById(R.id.week_day)


            // With the list from CalendarBaseClass.getFutureDatesFromCurrentDay, positions 0 to 2
            // hold the three future days and 3 is today, so only today and past days are styled as
            // selectable.
            if (adapterPosition >= 3){
                // isCurrentDay must be non-null for every entry from position 3 on, since it is
                // read with !!.
                if (date.isCurrentDay!!){
                    row_index = adapterPosition
                    itemView.setBackgroundResource(R.drawable.rounded_corner_orange_bg)
                    dayNumber.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_white))
                    dayName.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_white))
                }else{
                    itemView.setBackgroundResource(R.drawable.rounded_corner_white_bg)
                    dayNumber.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_duke_orange))
                    dayName.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_duke_orange))
                }
            }else{
                itemView.setBackgroundResource(R.drawable.rounded_corner_gray_bg)
                dayNumber.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_white))
                dayName.setTextColor(ContextCompat.getColor(dayNumber.context, R.color.color_white))
            }



            dayNumber.text                        = date.dayOfMonth.toString()
            dayName.text                          = date.dayOfWeek


            itemView.setOnClickListener {
                if (adapterPosition >= 3){
                    // Tapping the tile that is already selected does nothing. Otherwise row_index
                    // must already point at a bound selected entry, since it indexes the list
                    // directly. It then moves to the new tile during the rebind that
                    // notifyDataSetChanged triggers.
                    if (adapterPosition != row_index){
                        datesList!![adapterPosition].isCurrentDay         = true
                        datesList!![row_index].isCurrentDay               = false
                        mOnItemClickListener!!.onItemClick(itemView, adapterPosition)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun seOnItemClick(onItemClickListener: OnItemClickListener){
        mOnItemClickListener                    = onItemClickListener
    }


}
