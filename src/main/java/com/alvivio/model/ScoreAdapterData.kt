/*
 * Adapter row with an optional label, a string-to-Double map and an integer view type.
 */
package com.alvivio.model

import com.google.gson.internal.LinkedTreeMap

data class ScoreAdapterData(val label:String?,
                            val data:
                            LinkedTreeMap<String, Double>?,
                            val viewType:Int
)
