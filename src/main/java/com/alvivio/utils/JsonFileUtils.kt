package com.alvivio.utils

import android.content.Context
import java.io.File

/**
 * Keeps downloaded JSON (UserList.json, OnboardingDesignations.json) in the app's files for offline
 * use. readObject gives back what was written, or "" when nothing was.
 */
class JsonFileUtils(private val context: Context) {

    fun writeObject(json: String, fileName: String) {
        File(context.filesDir, fileName).writeText(json)
    }

    fun readObject(fileName: String): Any {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) file.readText() else ""
    }
}
