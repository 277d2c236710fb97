package com.alvivio.model

import java.util.Date

/**
 * One schedule slot of a checklist, from its start to its end.
 */
data class StartEndDates(val startDate: Date, val endDate: Date)
