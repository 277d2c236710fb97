/*
 * Callback a list calls to ask its owner for more items.
 */
package com.alvivio.ui

interface OnLoadMoreListener {
    fun onLoadMore()
}
