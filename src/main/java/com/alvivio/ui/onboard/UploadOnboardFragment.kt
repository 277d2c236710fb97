package com.alvivio.ui.onboard

/**
 * Request code for signature results; keep it distinct from other request codes.
 */
const val REQUEST_SIGNATURE = 222
