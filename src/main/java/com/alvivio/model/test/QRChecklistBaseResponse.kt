package com.alvivio.model.test

data class QRChecklistBaseResponse (
    val data: List<QRChecklistDataModel>,
    val message_code: String,
    val status_code: Int
)
