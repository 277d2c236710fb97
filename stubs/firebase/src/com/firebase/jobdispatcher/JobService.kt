// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which isn't served. It is a
// real android.app.job.JobService, so Android's JobScheduler (see GooglePlayDriver) runs it; it
// passes the platform's calls on to the dispatcher-style callbacks below.
package com.firebase.jobdispatcher

abstract class JobService : android.app.job.JobService() {

    /** True when work goes on after returning; call jobFinished when it ends. */
    abstract fun onStartJob(job: JobParameters): Boolean

    /** True to have the stopped job run again. */
    abstract fun onStopJob(job: JobParameters): Boolean

    fun jobFinished(job: JobParameters, needsReschedule: Boolean) = jobFinished(job.params, needsReschedule)

    final override fun onStartJob(params: android.app.job.JobParameters) = onStartJob(JobParameters(params))

    final override fun onStopJob(params: android.app.job.JobParameters) = onStopJob(JobParameters(params))
}

/** The running job, as JobScheduler handed it over. */
class JobParameters internal constructor(internal val params: android.app.job.JobParameters)
