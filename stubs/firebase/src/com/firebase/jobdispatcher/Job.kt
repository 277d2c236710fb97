// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which isn't served: a job and
// the builder setters the app calls.
package com.firebase.jobdispatcher

class Job private constructor(
    val tag: String,
    val service: Class<out JobService>,
    val lifetime: Lifetime,
    val recurring: Boolean,
    val replaceCurrent: Boolean,
    val trigger: Trigger.ExecutionWindow,
    val retryStrategy: RetryStrategy
) {
    class Builder internal constructor() {
        private var tag: String? = null
        private var service: Class<out JobService>? = null
        private var lifetime = Lifetime.UNTIL_NEXT_BOOT
        private var recurring = false
        private var replaceCurrent = false
        private var trigger: Trigger.ExecutionWindow? = null
        private var retryStrategy: RetryStrategy? = null

        fun setTag(tag: String) = apply { this.tag = tag }
        fun setService(service: Class<out JobService>) = apply { this.service = service }
        fun setLifetime(lifetime: Lifetime) = apply { this.lifetime = lifetime }
        fun setRecurring(recurring: Boolean) = apply { this.recurring = recurring }
        fun setReplaceCurrent(replaceCurrent: Boolean) = apply { this.replaceCurrent = replaceCurrent }
        fun setTrigger(trigger: Trigger.ExecutionWindow) = apply { this.trigger = trigger }
        fun setRetryStrategy(retryStrategy: RetryStrategy) = apply { this.retryStrategy = retryStrategy }

        /** Tag, service, trigger and retry strategy are required. */
        fun build() = Job(
            requireNotNull(tag) { "Tag can't be null" },
            requireNotNull(service) { "Service can't be null" },
            lifetime, recurring, replaceCurrent,
            requireNotNull(trigger) { "Trigger can't be null" },
            requireNotNull(retryStrategy) { "Retry strategy can't be null" }
        )
    }
}

/** Whether a job is kept across a reboot (FOREVER) or not. */
enum class Lifetime { UNTIL_NEXT_BOOT, FOREVER }

object Trigger {
    /** Seconds from now (or, for a recurring job, per period) within which the job runs. */
    fun executionWindow(windowStart: Int, windowEnd: Int) = ExecutionWindow(windowStart, windowEnd)

    class ExecutionWindow internal constructor(val windowStart: Int, val windowEnd: Int)
}

/** How a job asking to be rescheduled is retried: JobInfo's backoff policy and first delay. */
class RetryStrategy private constructor(val policy: Int, val initialBackoffSeconds: Int) {
    companion object {
        @JvmField val DEFAULT_LINEAR = RetryStrategy(android.app.job.JobInfo.BACKOFF_POLICY_LINEAR, 30)
    }
}
