// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which isn't served: the
// members the app calls. Jobs are handed on to Android's own JobScheduler by GooglePlayDriver.
package com.firebase.jobdispatcher

class FirebaseJobDispatcher(private val driver: GooglePlayDriver) {

    fun newJobBuilder() = Job.Builder()

    /** Throws when the job can't be scheduled. */
    fun mustSchedule(job: Job) {
        val result = driver.schedule(job)
        if (result != android.app.job.JobScheduler.RESULT_SUCCESS) {
            throw RuntimeException("Failed to schedule job ${job.tag}: result $result")
        }
    }

    fun cancel(tag: String) = driver.cancel(tag)

    fun cancelAll() = driver.cancelAll()
}
