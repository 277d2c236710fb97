/*
 * Records whether an image was uploaded and its type, defaulting to false and 0.
 */
package com.alvivio.model

data class CheckUpload(var isUploaded: Boolean=false, var imageType: Int ?=0)
