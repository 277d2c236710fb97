package com.alvivio.ui.checklist

@Suppress("NAME_SHADOWING")

const val CAMERA_REQUEST = 13
/**
 * Package-wide codes. QrHomeFragment's private CAMERA_REQUEST (11) shadows the 13 above.
 */
const val STORAGE_REQUEST = 12
