/*
 * Lets a list report which row was tapped, with view and position.
 */
package com.alvivio.ui

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
