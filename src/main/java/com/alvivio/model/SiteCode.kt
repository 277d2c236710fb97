/*
 * Site id, code and name, all optional, made Parcelable by @Parcelize.
 */
package com.alvivio.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SiteCode(
    var id: Int? = null,
    var site_code : String? = null,
    var site_name : String? = null
) : Parcelable
