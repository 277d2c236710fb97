@file:JvmName("TicketDetailsFragmentKt")

package com.alvivio.ui.ticketlist

/**
 * Base URL that each attachment's file_path is appended to after a slash.
 */
val PROD_IMAGE_PATH = com.alvivio.utils.SilaUtils.onServer("https://ticket-portal.example")
const val UAT_IMAGE_PATH= "http://uat.ticket-portal.example"
const val QA_IMAGE_PATH = "http://qa.ticket-portal.example"
