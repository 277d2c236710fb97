/*
 * Shared helpers called from the app's screens: fragment transactions, connectivity checks,
 * current-time strings, request signing, image timestamping, notifications and checklist schedule
 * checks. Signing runs createNonce, then getSha1Key, generateSignature, getMessageDigest and
 * bytesToHex, giving a lowercase hex SHA-1 string. Schedule checking runs isValidateToFill, then
 * generateSchedules, which uses inRange to cut today's window into slots, then dateInRange against
 * the current and last-submitted times. generateSchedules and inRange share the mutable count
 * field, so count must be 0 when generateSchedules starts; it resets count before returning.
 */
package com.alvivio.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.alvivio.R
import com.alvivio.model.LoginSite
import com.alvivio.model.StartEndDates
import com.alvivio.ui.BaseActivity
import com.alvivio.ui.SplashActivity

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * Being an object, it has one instance, so the count field below is shared by every caller in the
 * process.
 */
object SilaUtils {

    /**
     * The server setting: the system property alvivio.server (scheme://host[:port]) takes the place
     * of the host of a server URL, so that a run can point the app at its own server. Unset, the
     * URL stays as given.
     */
    fun onServer(url: String): String =
        System.getProperty("alvivio.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

    /**
     * Every message goes out at error level under the fixed tag "TAG", whatever its severity.
     */
    fun logMessage(message: String) {
        Log.e("TAG", message)
    }

    /**
     * @param activityContext - activity
     * @param containerId     - id of container layout
     * @param fragment        - fragment to be pushed
     * @param addToBackStack  - to manage fragment on pressing back button
     * @param animStyle       - custom animation for both adding fragment on UI and removing pushed fragment from
     * UI
     */
    fun pushFragment(
        activityContext: Activity, containerId: Int,
        fragment: Fragment, addToBackStack: Boolean,
        animStyle: Int
    ) {
        // The cast throws ClassCastException unless the activity extends BaseActivity; addFragment
        // has the same precondition.
        val fragmentManager = (activityContext as BaseActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Only these three constants get animations, and all three get the same four; any other
        // animStyle commits with no custom animation.
        when (animStyle) {
            AppConstants.ANIMATION_FADE,
            AppConstants.ANIMATION_LEFT_TO_RIGHT,
            AppConstants.ANIMATION_BOTTOM_TO_TOP,
            -> {
                fragmentTransaction.setCustomAnimations(
                    R.anim.frag_enter,
                    R.anim.frag_exit,
                    R.anim.frag_pop_enter,
                    R.anim.frag_pop_exit
                )
            }
        }
        // The fragment's simple class name is both the transaction tag and the back-stack entry
        // name, so two instances of one class share a tag; replace removes whatever the container
        // held.
        fragmentTransaction.replace(containerId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        }
        fragmentTransaction.commit()
    }

    fun addFragment(
        activityContext: Activity, containerId: Int, fragment: Fragment,
        addToBackStack: Boolean,
        animStyle: Int
    ) {
        val fragmentManager = (activityContext as BaseActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        when (animStyle) {
            AppConstants.ANIMATION_FADE,
            AppConstants.ANIMATION_LEFT_TO_RIGHT,
            AppConstants.ANIMATION_BOTTOM_TO_TOP,
            -> {
                fragmentTransaction.setCustomAnimations(
                    R.anim.frag_enter,
                    R.anim.frag_exit,
                    R.anim.frag_pop_enter,
                    R.anim.frag_pop_exit
                )
            }
        }

        // Unlike pushFragment, add keeps existing fragments in the container and stacks this one
        // on top.
        fragmentTransaction.add(containerId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        }
        fragmentTransaction.commit()
    }

    /**
     * @param context - context of calling activity/fragment
     * @return boolean - true if connected to internet else false
     */
    fun isInternetConnectionAvailable(context: Context): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which gives false; a network
        // still connecting counts as available.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    /**
     * Note the crossing of names: the response's range goes to "site_radius" while its radius goes
     * to "checklist_site_radius".
     */
    fun saveSiteDetails(context: Context, loginResponse: LoginSite) {
        SharedPreferenceUtils.writeString(context, "site_id", loginResponse.site_id)
        SharedPreferenceUtils.writeString(context, "site_name", loginResponse.site_name)
        SharedPreferenceUtils.writeDouble(context, "site_latitude", loginResponse.latitude)
        SharedPreferenceUtils.writeDouble(context, "site_longitude", loginResponse.longitude)
        SharedPreferenceUtils.writeFloat(context, "site_radius", loginResponse.range)
        SharedPreferenceUtils.writeFloat(context, "checklist_site_radius", loginResponse.radius)
    }

    fun getDateAndTimeFormatForServer(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        // Calendar months are zero-based, hence +1; month and day are not zero-padded, so single
        // digits appear alone, unlike getCurrentDateAndTimeFormate.
        return """${c.get(Calendar.YEAR)}-${c.get(Calendar.MONTH)+1}-${c.get(Calendar.DAY_OF_MONTH)} 00:00:00"""
    }

    fun getCurrentDateAndTimeFormate(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        // Unlike the two hand-built server formats, SimpleDateFormat pads every field to two
        // digits.
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return "" + sdf.format(c.time)
    }

    fun getDateFormatForServer(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        return """${c.get(Calendar.YEAR)}-${c.get(Calendar.MONTH)+1}-${c.get(Calendar.DAY_OF_MONTH)}"""
    }

    fun getDisplayDate(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        @SuppressLint("SimpleDateFormat") val sdf: SimpleDateFormat = SimpleDateFormat("MMM", Locale.getDefault())
        // "MMM" gives the short month name in the default locale, followed by " -", the unpadded
        // day, "-" and the year.
        return sdf.format(c.time) + " -" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR)
    }

    fun getDisplayTime(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        // Hour 9 and minute 5 give "09 : 05", with spaces around the colon.
        return pad(c[Calendar.HOUR_OF_DAY]) +
                " : " +
                pad(c[Calendar.MINUTE])
    }

    fun getCurrentMonth(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        @SuppressLint("SimpleDateFormat") val sdf: SimpleDateFormat = SimpleDateFormat("MMM", Locale.getDefault())
        return "" + sdf.format(c.time)
    }

    fun getCurrentMonthAndDate(): String {
        val c: Calendar = Calendar.getInstance(Locale.getDefault())
        @SuppressLint("SimpleDateFormat") val sdf: SimpleDateFormat = SimpleDateFormat("MMM", Locale.getDefault())
        // Unpadded day first, then the short month name, for example day 5 gives "5 " followed by
        // the month.
        return c[Calendar.DAY_OF_MONTH].toString() + " " + sdf.format(c.time)
    }

    /**
     * Times of up to four characters come back unchanged; longer ones keep their first five, so
     * "09:30:00" becomes "09:30".
     */
    fun formatTimeFromServer(time: String): String {
        if (time.length <= 4) {
            return time
        }
        return time.substring(0, 5)
    }

    fun pad(c: Int): String {
        // Single-digit values get a leading zero, so 7 becomes "07" and 12 stays "12".
        return if (c >= 10) c.toString() else "0$c"
    }

    fun createNonce(): String {
        var nonce = ""
        val NONCE_LENGTH = 32
        val random = SecureRandom()
        for (i in 0 until NONCE_LENGTH) {
            // nextInt(62) yields 0 to 61, matching the 62-character alphabet, so each of the 32
            // characters is drawn from SecureRandom.
            nonce += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".get(random.nextInt(62))
        }
        return nonce
    }

    fun getSha1Key(nonce: String, authToken: String, dataParams: Map<String, String>): String {
        var hash: String = ""
        try {
            val body = StringBuffer()
            // Pairs are joined as key=value& in the map's own iteration order, and values are
            // trimmed of leading and trailing control characters and spaces, so callers must pass
            // the same order the server expects.
            val set: Set<Map.Entry<String, String>> = dataParams.entries
            val iterator = set.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                body.append(entry.key + "=" + entry.value.toString().trim { it <= ' ' } + "&")
            }
            // An empty map leaves the body empty, so no signature is computed and "" is returned;
            // otherwise the trailing "&" is dropped first.
            if (body.length > 0) {
                body.deleteCharAt(body.length - 1)
                hash = generateSignature(
                    "" + nonce,
                    authToken,
                    body.toString()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hash
    }

    fun generateSignature(nonce: String, authToken: String, bodyForMsgDigest: String): String {
        return getMessageDigest(nonce, authToken, bodyForMsgDigest)
    }

    private fun getMessageDigest(nonce: String, bToken: String?, bPostParams: String): String {
        var sha1 = ""
        try {
            var toSign: String
            // A null or empty token is left out of the signed string; a body of exactly "=", which
            // comes from a single entry with empty key and value, is dropped instead.
            toSign = if (bToken != null && bToken != "") {
                if (bPostParams == "=") {
                    bToken + nonce + "YOUR_SHARED_SECRET"
                } else {
                    bPostParams + bToken + nonce + "YOUR_SHARED_SECRET"
                }
            } else {
                bPostParams + nonce + "YOUR_SHARED_SECRET"
            }
            logMessage("nonce:::::$nonce")
            val sha1Crypt =
                MessageDigest
                    .getInstance("SHA1")
            // Kotlin's toByteArray encodes as UTF-8; SHA-1 yields 20 bytes, so the hex result is
            // 40 characters long.
            sha1Crypt.update(toSign.toByteArray())
            val sha1hash = sha1Crypt.digest()
            sha1 = bytesToHex(sha1hash)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return sha1
    }

    /**
     * Converts byte array to its corresponding hex representation
     *
     * @param b - byte array
     * @return - hex string of byte array
     */
    private fun bytesToHex(b: ByteArray): String {
        val hexDigit =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        val buffer = StringBuilder()
        for (aB in b) {
            // Bytes are signed, so the mask keeps only the high nibble: byte 0xFF is -1 as an Int,
            // and (-1 shr 4) and 0x0f is 15, giving "ff" with the next line.
            buffer.append(hexDigit[aB.toInt() shr 4 and 0x0f])
            buffer.append(hexDigit[aB.toInt() and 0x0f])
        }
        return buffer.toString()
    }

    /**
     * Returns a new ARGB_8888 copy with the current time written in yellow, 40-pixel text; the
     * input bitmap is not drawn on.
     */
    fun printTimeStampOnImage(toEdit: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(toEdit.width, toEdit.height, Bitmap.Config.ARGB_8888)
        val cal: Calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = dateFormat.format(cal.time)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.textSize = 40f
        paint.color = Color.YELLOW
        paint.style = Paint.Style.FILL
        canvas.drawBitmap(toEdit, 0f, 0f, null)
        // The original is drawn first so the text lands on top; the baseline sits 15 pixels plus
        // the measured width of "yY" below the top edge, 20 pixels from the left.
        canvas.drawText(date, 20f, 15f + paint.measureText("yY"), paint)
        return result
    }

    /**
     * Splits on single spaces only, so runs of spaces leave empty pieces that are joined back
     * unchanged.
     */
    fun capitalizeWords(text: String): String = text.split(" ").map { it.capitalize() }.joinToString(" ")


    fun sendNotification(context: Context, message: String, title: String) {
        // Channels exist only from API 26; creating the "com.alvivio" channel again on each call
        // is allowed by the platform and keeps it in place for the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val description = "Channel For Sila"
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel("com.alvivio", name, importance)
            mChannel.description = description

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val intent = Intent(context, SplashActivity::class.java)
        // Tapping the notification starts SplashActivity in a new task with any existing task of
        // the app cleared.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        val pIntent = PendingIntent.getActivity(context, 0, intent, 0)

        val res = context.resources
        val notification: Notification = NotificationCompat.Builder(context, "com.alvivio")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker(context.getString(R.string.warning_letter_title))
            .setWhen(0)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(pIntent)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
            .setContentText(message).build()

        val notificationManager = NotificationManagerCompat.from(context)

        // A random id gives each call its own notification instead of replacing the last one.
        notificationManager.notify(Random().nextInt(), notification)

    }

    /**
     * Returns true only when the current time falls in one of today's slots and either nothing was
     * submitted yet or the last submission lies outside that slot; every other path shows a toast
     * and returns false.
     */
    fun isValidateToFill(
        context: Context,
        last_submited: String?,
        scheduleDateString: String,
        startTimeString: String,
        endTimeString: String,
        frequency: Int
    ): Boolean {
        val startEndDatesList = generateSchedules(scheduleDateString, startTimeString, endTimeString, frequency)
        var showNoScheduleMsg = true
        if (startEndDatesList.isNotEmpty()) {
            val date: Date
            val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val inFormatSubmit = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Formatting now and parsing it back drops the milliseconds, so comparisons work at
            // whole seconds.
            date = inFormatSubmit.parse(inFormat.format(Date()))
            for (sDates: StartEndDates in startEndDatesList) {
                if (dateInRange(
                        date,
                        sDates.startDate,
                        sDates.endDate
                    )
                ) {
                    if (last_submited != null) {
                        val lastSubmitedDate = inFormatSubmit.parse(last_submited)
                        // last_submited must match "yyyy-MM-dd HH:mm:ss"; a submission inside the
                        // current slot marks it filled and moves to the next slot, since
                        // neighbouring slots share a boundary instant.
                        if (dateInRange(
                                lastSubmitedDate!!,
                                sDates.startDate,
                                sDates.endDate
                            )
                        ) {
                            Toast.makeText(
                                context,
                                "Checklist has been already filled",
                                Toast.LENGTH_LONG
                            ).show()
                            print("You already submitted for the schedule")
                            showNoScheduleMsg = false
                            continue
                        } else {
                            print("Allowed To Fill Checklist")
                            return true
                        }
                    } else {
                        print("Allowed to Fill Checklist")
                        return true
                    }
                } else {
                    print("Schedule is yet to start")
                }
            }
        } else {
            print("There No Schedule Available Now")
            showNoScheduleMsg= false
            Toast.makeText(context, "No Schedule Available", Toast.LENGTH_LONG).show()

        }
        // Reached after the loop when no slot holds the current time; an already-filled slot or
        // the empty-list branch has set the flag false, which avoids this second toast.
        if (showNoScheduleMsg) {
            Toast.makeText(context, "No Schedule Available", Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Yields slots only when scheduleDateString is today; start and end times are parsed against
     * today's date, and any other date gives an empty list.
     */
    @Throws(ParseException::class)
    fun generateSchedules(
        scheduleDateString: String,
        startTimeString: String,
        endTimeString: String,
        frequency: Int
    ): List<StartEndDates> {
        val startEndDatesList = ArrayList<StartEndDates>()
        val inFormat = SimpleDateFormat("yyyy-MM-dd")
        val sDate = inFormat.format(Calendar.getInstance().time)
        val inFormatSubmit = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = inFormat.parse(scheduleDateString)
        val sTime: Date = inFormatSubmit.parse("$sDate $startTimeString")
        val eTime: Date = inFormatSubmit.parse("$sDate $endTimeString")
        if (DateUtils.isToday(date.time)) {
            // frequency is in hours, so 2 gives 7,200,000 ms per slot.
            val slotLength: Long = (frequency * 1000 * 60 * 60).toLong()
            var s: Date = Date(sTime.time)
            var e: Date = Date(sTime.time + slotLength)
            // With start 09:00, end 14:00 and frequency 2, slots 9-11 and 11-13 are in range; the
            // end 15:00 is not, but inRange answers true once and sets count to 1, so that slot is
            // clipped to 13-14; the next check returns false, giving three slots.
            while (inRange(e, sTime, eTime)) {
                // The first out-of-range slot is clipped to the end time
                if (count == 1) {
                    e = Date(eTime.time)
                }
                startEndDatesList.add(StartEndDates(s, e))
                s = Date(e.time)
                e = Date(s.time + slotLength)
            }
        }
        // Resetting here keeps the next call's single extra slot available.
        count = 0
        return startEndDatesList
    }

    /**
     * Shared between inRange and generateSchedules; 0 means the one allowed out-of-range answer is
     * still unused.
     */
    var count = 0

    /**
     * Inclusive at both ends; outside the range it still returns true once while count is 0,
     * incrementing count, so calls from elsewhere also consume that answer.
     */
    fun inRange(now: Date, startDate: Date, endDate: Date): Boolean {
        return if (now.time in startDate.time..endDate.time) {
            true
        } else {
            if (count == 0) {
                count++
                true
            } else {
                false
            }
        }
    }

    /**
     * Plain inclusive check with no side effects, so a time equal to a slot's start or end counts
     * as inside it.
     */
    fun dateInRange(now: Date, startDate: Date, endDate: Date): Boolean {
        return now.time in startDate.time..endDate.time
    }

    fun takeToAppOnPlayStore(activityContext: Activity){
        try {
            activityContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.alvivio")))
        } catch (e: ActivityNotFoundException) {
            // Used when no app handles the market scheme; this second start is not guarded.
            activityContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.alvivio")))
        }

    }

    fun getAppVersionNo(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0"
        }
    }

}
