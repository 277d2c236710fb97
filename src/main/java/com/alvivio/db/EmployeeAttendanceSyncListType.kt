package com.alvivio.db

import com.google.gson.reflect.TypeToken
import com.alvivio.model.EmployeeAttendanceSync

// -------------------Employee Attendance ------------------------

class EmployeeAttendanceSyncListType : TypeToken<ArrayList<EmployeeAttendanceSync>>()
