/*
 * Score achieved together with the maximum it is measured out of.
 */
package com.alvivio.model

data class ScoreCalculated(
        val score:Double,
        val out_of:Double

)
