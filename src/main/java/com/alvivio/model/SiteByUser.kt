/*
 * Site record with optional coordinates, radius and a nullable loading flag.
 */
package com.alvivio.model

data class SiteByUser(
    var id: Int? = null,
    var site_code : String = "",
    var site_name : String = "",
    val latitude : Double ?= null,
    val longitude : Double ?= null,
    val radius : Float ?= null,
    var isLoading : Boolean ?= null
){
    /**
     * Printing yields site_code alone, without name or position.
     */
    override fun toString(): String {
        return site_code
    }
}
