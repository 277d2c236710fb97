package com.alvivio.model

/**
 * Response envelope with codes, a message and a list of ApiSyncStatus items.
 */
data class ApiOfflineSyncResponse(val message_code: String,
                                  val message: String,
                                  val status_code: Int,
                                  val data: List<ApiSyncStatus>)
