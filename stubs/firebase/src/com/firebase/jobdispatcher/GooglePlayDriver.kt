// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which isn't served. The real
// driver schedules through Google Play services; this one hands each job to Android's own
// JobScheduler, under an id taken from the job's tag.
package com.firebase.jobdispatcher

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

class GooglePlayDriver(private val context: Context) {

    private val scheduler get() = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * A recurring job runs once per windowEnd seconds, within its last (windowEnd - windowStart)
     * seconds; a one-off job runs between windowStart and windowEnd seconds from now. Lifetime
     * FOREVER keeps the job across reboots. Without replaceCurrent, a pending job with the same tag
     * is kept as it is.
     */
    internal fun schedule(job: Job): Int {
        val id = job.tag.hashCode()
        if (!job.replaceCurrent && scheduler.allPendingJobs.any { it.id == id }) {
            return JobScheduler.RESULT_SUCCESS
        }
        val trigger = job.trigger
        val builder = JobInfo.Builder(id, ComponentName(context, job.service))
            .setPersisted(job.lifetime == Lifetime.FOREVER)
            .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy)
        if (job.recurring) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(trigger.windowEnd * 1000L, (trigger.windowEnd - trigger.windowStart) * 1000L)
            } else {
                builder.setPeriodic(trigger.windowEnd * 1000L)
            }
        } else {
            builder.setMinimumLatency(trigger.windowStart * 1000L).setOverrideDeadline(trigger.windowEnd * 1000L)
        }
        return scheduler.schedule(builder.build())
    }

    internal fun cancel(tag: String) = scheduler.cancel(tag.hashCode())

    internal fun cancelAll() = scheduler.cancelAll()
}
