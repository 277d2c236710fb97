/*
 * Lists ticket comments in a RecyclerView, choosing each row's layout from the comment's
 * user_identity. Each row shows the comment text and a line joining the author with a relative
 * age. setComments swaps in a new list and redraws everything. bind gets the age from
 * covertTimeToText, which works on elapsed milliseconds. getTimeAgo is a second way to get an age,
 * comparing calendar fields one by one, and setTimeIntervel reaches it after parsing the
 * timestamp.
 */
package com.alvivio.ui.ticketlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.alvivio.R
import com.alvivio.model.CommentItem

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TicketCommentAdapter : RecyclerView.Adapter<TicketCommentAdapter.CommentHolder>() {

    /**
     * setComments stores the caller's list by reference, so the adapter reads that same list
     * object.
     */
    var commentItems = ArrayList<CommentItem>()
    fun setComments(commentList: ArrayList<CommentItem>) {
        this.commentItems = commentList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {
        // Identity values 1, 2 and 3 pick distinct layouts; any other value falls back to
        // item_comment.
        val layoutID = when (viewType) {
            1 -> R.layout.item_comment
            2 -> R.layout.item_reporter_comment
            3 -> R.layout.item_other_comment
            else -> R.layout.item_comment
        }
        val itemView = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
        return CommentHolder(itemView)
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        holder.bind()
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the raw user_identity, which onCreateViewHolder maps to a layout.
        return commentItems[position].user_identity
    }

    override fun getItemCount(): Int = commentItems.size


    inner class CommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // Reads the item at adapterPosition, not a passed position. The `!!` on created_at
            // throws when a comment has no timestamp.
            itemView.findViewById<AppCompatTextView>(R.id.tv_comment).text = commentItems[adapterPosition].comment
            itemView.findViewById<AppCompatTextView>(R.id.tv_edit_on).text = "${commentItems[adapterPosition].commented_by}   ${covertTimeToText(commentItems[adapterPosition].created_at!!)}"
        }

        /**
         * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and hands the Date to getTimeAgo. An
         * empty string returns "".
         */
        private fun setTimeIntervel(createdAt: String?): String {
            if (createdAt?.isNotEmpty()!!) {
                val createdDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createdAt)
                createdDate?.let {
                    return createdDate.getTimeAgo()
                }
            }
            return ""
        }
    }

    /**
     * Checks year, month, day, hour and minute in that order and reports the difference in the
     * first field where the input is smaller than now. Larger units win even when little time has
     * passed: a December input read in January gives "1 year ago". Within the same year and month,
     * day 20 read on day 25 gives "5 days ago". A field where the input is equal or larger falls
     * through to the next one, and when no field is smaller the result is "a moment ago".
     */
    fun Date.getTimeAgo(): String {
        val inputCalDate = Calendar.getInstance()
        inputCalDate.time = this
        val inputYear: Int = inputCalDate.get(Calendar.YEAR)
        val inputMonth: Int = inputCalDate.get(Calendar.MONTH)
        val inputDate: Int = inputCalDate.get(Calendar.DAY_OF_MONTH)
        val inputHour: Int = inputCalDate.get(Calendar.HOUR_OF_DAY)
        val inputMinute: Int = inputCalDate.get(Calendar.MINUTE)
        // current date
        val currentCalDate = Calendar.getInstance()
        val currentYear: Int = currentCalDate.get(Calendar.YEAR)
        val currentMonth: Int = currentCalDate.get(Calendar.MONTH)
        val currentDate: Int = currentCalDate.get(Calendar.DAY_OF_MONTH)
        val currentHour: Int = currentCalDate.get(Calendar.HOUR_OF_DAY)
        val currentMinute: Int = currentCalDate.get(Calendar.MINUTE)
        if (inputYear < currentYear) {
            return when (val yearDiff = currentYear - inputYear) {
                1 -> "${yearDiff} year ago"
                else -> "${yearDiff} years ago"
            }
        } else if (inputMonth < currentMonth) {
            return when (val monthsDiff = currentMonth - inputMonth) {
                1 -> "${monthsDiff} month ago"
                else -> "${monthsDiff} months ago"
            }
        } else if (inputDate < currentDate) {
            return when (val daysDiff = currentDate - inputDate) {
                1 -> "${daysDiff} day ago"
                else -> "${daysDiff} days ago"
            }
        } else if (inputHour < currentHour) {
            return when (val hoursDiff = currentHour - inputHour) {
                1 -> "${hoursDiff} hour ago"
                else -> "${hoursDiff} hours ago"
            }
        } else if (inputMinute < currentMinute) {
            return when (val minutesDiff = currentMinute - inputMinute) {
                1 -> "${minutesDiff} minute ago"
                else -> "${minutesDiff} minutes ago"
            }
        } else {
            return "a moment ago"
        }
    }

    /**
     * Takes the milliseconds from the parsed timestamp to now and picks the first bucket that
     * fits. Under 60 s gives seconds, under 60 min gives minutes, under 24 h gives hours, and
     * under 7 days gives days. From 7 days on, the age is counted in 365-day years, then 30-day
     * months, then weeks, using integer division. For example 45 days gives 45/30 = 1, so "1 month
     * ago", and 400 days gives "1 year ago". The result is null when parsing fails.
     */
    fun covertTimeToText(dataDate: String): String? {

        var convTime: String? = null
        try {
            val suffix = " ago"
            val source: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Parsed in the device's default time zone, so the stored timestamp is taken to be
            // local time.
            val pasTime: Date? = source.parse(dataDate)
            val nowTime = Date()
            val dateDiff = nowTime.time - pasTime!!.time
            val second = TimeUnit.MILLISECONDS.toSeconds(dateDiff)
            val minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff)
            val hour = TimeUnit.MILLISECONDS.toHours(dateDiff)
            val day = TimeUnit.MILLISECONDS.toDays(dateDiff)
            if (second < 60) {
                // The singular form is used only when the count is exactly 1, so 0 reads "0
                // seconds ago".
                convTime = if (second.toInt() == 1) "$second second$suffix" else "$second seconds$suffix"
            } else if (minute < 60) {
                convTime = if (minute.toInt() == 1) "$minute minute$suffix" else "$minute minutes$suffix"
            } else if (hour < 24) {
                convTime = if (hour.toInt() == 1) "$hour hour$suffix" else "$hour hours$suffix"
            } else if (day >= 7) {
                convTime = if (day >= 365) {
                    if (day / 365 == 1L) "${day / 365} year$suffix" else "${day / 365} years$suffix"
                } else if (day >= 30) {
                    if (day / 30 == 1L) "${day / 30} month$suffix" else "${day / 30} months$suffix"
                } else {
                    if (day / 7 == 1L) "${day / 7} week$suffix" else "${day / 7} weeks$suffix"
                }
            } else if (day < 7) {
                convTime = if (day.toInt() == 1) "$day day$suffix" else "$day days$suffix"
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return convTime
    }

}
