/*
 * Holds one page of SiteByUser records, with page numbers, item range, total count and links to
 * the neighbouring pages.
 */
package com.alvivio.model

data class SiteByUserData(
        var current_page: Int,
        val data: List<SiteByUser>,
        val from: Int,
        val last_page: Int,
        val next_page_url: String,
        val path: String,
        val per_page: Int,
        val prev_page_url: String,
        val to: Int,
        val total: Int
)
