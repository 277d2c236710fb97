/*
 * Holds an upload's status code and URL, both required non-null strings with no defaults.
 */
package com.alvivio.model

data class UploadImageResponse(
    var status_code:String,
    var url: String
)
