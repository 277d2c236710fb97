package com.alvivio.ui.calendar

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Horizontal layout for the date strips. The dates come newest first, so reverseLayout = true
 * shows them oldest to newest from left to right.
 */
class LinearLayoutPageManager(context: Context, reverseLayout: Boolean) :
    LinearLayoutManager(context, HORIZONTAL, reverseLayout)
