@file:JvmName("ChecklistStartFragmentKt")

package com.alvivio.ui.checklist

/**
 * DATE_FORMATE reads checklist dates. TIME_FORMATE matches what getScheduleTimeinMillis parses, so
 * slot labels can be read back.
 */
const val DATE_FORMATE = "yyyy-MM-dd"
const val TIME_FORMATE = "HH:mm"
