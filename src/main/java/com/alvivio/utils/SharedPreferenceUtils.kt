package com.alvivio.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Class for reading and writing entries from shared preferences
 *
 */
object SharedPreferenceUtils {
    /**
     * Created on first use from whichever context is passed, then reused for every later call.
     */
    private var prefs: SharedPreferences? = null
    fun getSharedPreference(context: Context): SharedPreferences? {
        if (prefs == null) {
            // Every reader and writer here uses this one file name, so renaming it leaves all
            // saved entries unreachable.
            prefs = context.getSharedPreferences("SilaSharedPreferences", Context.MODE_PRIVATE)
        }
        return prefs
    }

    /**
     * Saving a string to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    internal fun writeString(context: Context?, key: String, value: String) {
        // A null context drops the write without any error.
        if (context != null) {
            // apply() updates the in-memory copy at once and writes to disk in the background.
            getSharedPreference(context)?.edit()?.putString(key, value)?.apply()
        }
    }

    internal fun isContains(context: Context?, key: String):Boolean {
        if (context != null) {
            // True whenever the key exists, whatever type its stored value has.
            if (getSharedPreference(context)!!.contains(key)){
                return true
            }
        }
        return false
    }
    /**
     * Read string from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readString(context: Context?, key: String): String {
        return if (context != null) {
            // A missing key gives an empty string rather than null.
            getSharedPreference(context)?.getString(key, "")!!
        } else ""
    }

    /**
     * Saving a boolean to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    fun writeBoolean(context: Context?, key: String, value: Boolean) {
        if (context != null)
            getSharedPreference(context)!!.edit().putBoolean(key, value).apply()
    }

    /**
     * Read boolean from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readBoolean(context: Context?, key: String): Boolean {
        return if (context != null) {
            // A missing key reads as false, so absence can only be told apart from a stored false
            // through isContains.
            getSharedPreference(context)!!.getBoolean(key, false)
        } else false
    }

    /**
     * Saving a integer to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    fun writeInteger(context: Context?, key: String, value: Int) {
        if (context != null)
            getSharedPreference(context)!!.edit().putInt(key, value).apply()
    }

    /**
     * Read integer from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readInteger(context: Context?, key: String, defValue: Int): Int {
        return if (context != null) {
            // defValue is returned both for a missing key and for a null context.
            getSharedPreference(context)!!.getInt(key, defValue)
        } else defValue
    }
    /*
     * clear whole shared preference
     */
    fun clear(context: Context?) {
        if (context != null)
            // Removes every entry in the file, including the login flag and the auth token.
            getSharedPreference(context)!!.edit().clear().apply()
    }

    /**
     * Read double from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readDouble(context: Context?, key: String): Double {
        return if (context != null) {
            // A double has no native preference type, so it is kept as the long holding its bit
            // pattern. A missing key falls back to the bits of 0.0 and reads as 0.0.
            java.lang.Double.longBitsToDouble(
                getSharedPreference(context)!!.getLong(
                    key,
                    java.lang.Double.doubleToLongBits(0.0)
                )
            )
        } else 0.0
    }

    /**
     * Saving a double to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    fun writeDouble(context: Context?, key: String, value: Double) {
        if (context != null)
            // Raw bits round-trip exactly through longBitsToDouble, NaN payloads included. Reading
            // this key with readLong returns the bits, not the number.
            getSharedPreference(context)!!.edit()
                .putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
    }

    /**
     * Read float from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readFloat(context: Context?, key: String): Float {
        return if (context != null) {
            // A missing key or a null context yields 30f, not zero as in the other readers.
            getSharedPreference(context)!!.getFloat(key, 30f)
        } else 30f
    }

    /**
     * Saving a float to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    fun writeFloat(context: Context?, key: String, value: Float) {
        if (context != null)
            getSharedPreference(context)!!.edit().putFloat(key, value).apply()
    }

    /**
     * Read long from shared preferences
     * @param key Key to search for, used to store value during write operation
     * @param context Requires context to load preference manager
     * @return value with particular entry
     */
    fun readLong(context: Context?, key: String): Long {
        return if (context != null) {
            // A missing key or a null context yields 0.
            getSharedPreference(context)!!.getLong(key, 0)
        } else 0
    }

    /**
     * Saving a long to shared preferences.
     * @param key Key by which it is saved
     * @param value to be saved
     * @param context Requires context to load preference manager
     */
    fun writeLong(context: Context?, key: String, value: Long) {
        if (context != null)
            getSharedPreference(context)!!.edit().putLong(key, value).apply()
    }
}
