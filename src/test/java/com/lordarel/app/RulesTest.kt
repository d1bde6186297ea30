/*
 * Checks FocusTimer's arithmetic on clock times the caller passes in, and the 1 to 180 minute
 * range accepted by FocusDuration.
 */
package com.lordarel.app

import com.lordarel.app.domain.FocusDuration
import com.lordarel.app.domain.FocusTimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun timerCountsDownPausesResumesAndStops() {
        val timer = FocusTimer()
        assertFalse(timer.start(0L, 1_000L))
        // A duration of 10_000 started at 1_000 gives a deadline of 11_000, leaving 6_000 at
        // 5_000; a zero duration is refused.
        assertTrue(timer.start(10_000L, 1_000L))
        assertEquals(6_000L, timer.remainingMs(5_000L))
        assertTrue(timer.pause(5_000L))
        assertFalse(timer.isRunning)
        // While paused, the remaining time stays at 6_000 however late it is read.
        assertEquals(6_000L, timer.remainingMs(50_000L))
        assertTrue(timer.resume(50_000L))
        assertFalse(timer.resume(51_000L))
        // Resuming at 50_000 sets the deadline to 56_000, so 1_000 remain at 55_000; a second
        // resume while running returns false.
        assertEquals(1_000L, timer.remainingMs(55_000L))
        timer.stop()
        assertEquals(0L, timer.remainingMs(55_000L))
        assertFalse(timer.resume(56_000L))
    }

    @Test
    fun pauseAtTheDeadlineEndsTheCountdown() {
        val timer = FocusTimer()
        timer.start(8_000L, 1_000L)
        // The deadline is 9_000, so pausing at 9_500 finds nothing left, returns false and ends
        // the countdown instead.
        assertFalse(timer.pause(9_500L))
        assertFalse(timer.isRunning)
        assertEquals(0L, timer.remainingMs(9_500L))
        assertFalse(timer.resume(10_000L))
    }

    @Test
    fun durationsRunFromOneToOneHundredEightyMinutes() {
        assertFalse(FocusDuration.isValidMinutes(0))
        assertTrue(FocusDuration.isValidMinutes(1))
        assertTrue(FocusDuration.isValidMinutes(180))
        assertFalse(FocusDuration.isValidMinutes(181))
    }
}
