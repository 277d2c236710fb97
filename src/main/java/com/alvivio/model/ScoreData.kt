/*
 * Pairs a calculated score with an id and an untyped section value.
 */
package com.alvivio.model

data class ScoreData(
        val calculated: ScoreCalculated,
        val section:Any,
        val id:Int


)
