/*
 * Counts down against an elapsed-realtime clock that each caller passes in, so the class never
 * reads the time itself. While running it keeps an absolute deadline. pause turns that deadline
 * back into a remaining duration, and resume builds a new deadline from it.
 */
package com.lordarel.app.domain

class FocusTimer {
    /**
     * Null while paused or stopped; pausedRemainingMs then holds the time left, which stop sets to
     * zero.
     */
    private var deadlineElapsedRealtimeMs: Long? = null
    private var pausedRemainingMs = 0L

    val isRunning: Boolean
        get() = deadlineElapsedRealtimeMs != null

    fun start(durationMs: Long, nowElapsedRealtimeMs: Long): Boolean {
        if (durationMs <= 0L) return false

        pausedRemainingMs = durationMs
        deadlineElapsedRealtimeMs = nowElapsedRealtimeMs.safeAdd(durationMs)
        return true
    }

    fun pause(nowElapsedRealtimeMs: Long): Boolean {
        val deadline = deadlineElapsedRealtimeMs ?: return false
        val remaining = (deadline - nowElapsedRealtimeMs).coerceAtLeast(0L)

        pausedRemainingMs = remaining
        deadlineElapsedRealtimeMs = null
        // A pause at or past the deadline, e.g. deadline 9000 with now 9500, still clears the
        // deadline but returns false.
        return remaining > 0L
    }

    fun resume(nowElapsedRealtimeMs: Long): Boolean {
        if (deadlineElapsedRealtimeMs != null || pausedRemainingMs <= 0L) return false

        deadlineElapsedRealtimeMs = nowElapsedRealtimeMs.safeAdd(pausedRemainingMs)
        return true
    }

    fun remainingMs(nowElapsedRealtimeMs: Long): Long {
        return deadlineElapsedRealtimeMs
            ?.let { deadline -> (deadline - nowElapsedRealtimeMs).coerceAtLeast(0L) }
            ?: pausedRemainingMs
    }

    fun stop() {
        deadlineElapsedRealtimeMs = null
        pausedRemainingMs = 0L
    }

    private fun Long.safeAdd(other: Long): Long {
        return if (Long.MAX_VALUE - this < other) Long.MAX_VALUE else this + other
    }
}
