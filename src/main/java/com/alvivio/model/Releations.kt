/*
 * Relation entry with an optional id and a name that defaults to empty.
 */
package com.alvivio.model

data class Releations (
        var id:Int?=null,
        var relation:String=""
)
