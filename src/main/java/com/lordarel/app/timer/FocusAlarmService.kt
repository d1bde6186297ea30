/*
 * Plays the looping alarm tone from a foreground service. ACTION_START_RINGING checks permissions
 * and goes foreground with the ringing notification. It then reads the saved sound and tries it,
 * the system alarm tone and the system notification tone in turn. Any failure to create,
 * configure, prepare or start a player moves to the next candidate; when all fail, the service
 * posts the fallback notification and stops. isRinging together with the player identity checks
 * stops late callbacks from a released player from acting.
 */
package com.lordarel.app.timer

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import com.lordarel.app.data.PreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class FocusAlarmService : Service() {
    /**
     * Main-thread scope, so the preference read and player creation share one thread with the
     * listeners that touch the fields below; onDestroy cancels it.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var player: MediaPlayer? = null
    /**
     * Ordered tones to try; nextCandidateIndex points at the next untried one and only moves
     * forward.
     */
    private var candidateUris: List<Uri> = emptyList()
    private var nextCandidateIndex = 0
    private var isRinging = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            FocusAlarmScheduler.ACTION_START_RINGING -> {
                // A repeated start while already ringing is ignored, leaving the current tone and
                // notification alone.
                if (isRinging) return START_NOT_STICKY
                if (!FocusAlarmScheduler.notificationsAllowed(this) || !FocusAlarmScheduler.canScheduleExactAlarms(this)) {
                    stopSelf(startId)
                    return START_NOT_STICKY
                }

                val notificationManager = getSystemService(NotificationManager::class.java)
                    ?: return START_NOT_STICKY.also { stopSelf(startId) }
                FocusAlarmScheduler.ensureNotificationChannel(this, notificationManager)
                // If building the notification or calling startForeground throws, the service
                // stops and posts the fallback notification instead.
                try {
                    val notification = FocusAlarmScheduler.buildRingingNotification(this)
                    // From Android Q the foreground service type is passed explicitly, and media
                    // playback matches the tone played here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(
                            FocusAlarmScheduler.NOTIFICATION_ID,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
                        )
                    } else {
                        startForeground(FocusAlarmScheduler.NOTIFICATION_ID, notification)
                    }
                } catch (_: RuntimeException) {
                    stopSelf(startId)
                    FocusAlarmScheduler.postFallbackNotification(this)
                    return START_NOT_STICKY
                }
                // Set before any tone is prepared, so the prepared and error listeners accept the
                // player.
                isRinging = true

                serviceScope.launch {
                    // A failed preference read or URI parse yields null, so only the system
                    // defaults are tried.
                    val savedUri = runCatching {
                        PreferencesRepository(this@FocusAlarmService)
                            .preferences
                            .first()
                            .alarmSoundUri
                    }.getOrNull()
                        ?.let { raw -> runCatching { Uri.parse(raw) }.getOrNull() }
                    // runCatching also catches the cancellation from onDestroy; end here then.
                    ensureActive()
                    // listOfNotNull drops missing defaults and distinct removes repeats, e.g. a
                    // saved URI equal to the default alarm tone is tried only once.
                    candidateUris = listOfNotNull(
                        savedUri?.takeIf { it != Uri.EMPTY },
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    ).distinct()
                    nextCandidateIndex = 0
                    prepareNextTone()
                }
                return START_NOT_STICKY
            }
            FocusAlarmScheduler.ACTION_DISMISS_RINGING -> {
                stopRinging(startId)
                return START_NOT_STICKY
            }
        }

        // A null or unknown action just ends this start request.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    /**
     * Releases the current player, then walks candidates from nextCandidateIndex. It returns as
     * soon as one starts preparing, leaving any later failure to the listeners, which call back in
     * here.
     */
    private fun prepareNextTone() {
        releasePlayer()
        while (nextCandidateIndex < candidateUris.size) {
            val uri = candidateUris[nextCandidateIndex++]
            val nextPlayer = runCatching { MediaPlayer() }.getOrNull() ?: continue
            // Assigned before configuration, so the listeners' identity check matches this
            // instance.
            player = nextPlayer

            try {
                nextPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                nextPlayer.isLooping = true
                // Starts only if still ringing and this is still the active player; a start that
                // throws moves on to the next tone.
                nextPlayer.setOnPreparedListener { mediaPlayer ->
                    if (isRinging && player === mediaPlayer) {
                        try {
                            mediaPlayer.start()
                        } catch (_: RuntimeException) {
                            prepareNextTone()
                        }
                    }
                }
                nextPlayer.setOnErrorListener { mediaPlayer, _, _ ->
                    if (player === mediaPlayer && isRinging) prepareNextTone()
                    // Returning true marks the error as handled, so no completion callback
                    // follows.
                    true
                }
                nextPlayer.setDataSource(this, uri)
                nextPlayer.prepareAsync()
                return
            } catch (_: Exception) {
                if (player === nextPlayer) player = null
                runCatching { nextPlayer.release() }
            }
        }

        // Every candidate failed: drop the foreground notification and leave only the fallback.
        isRinging = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        FocusAlarmScheduler.postFallbackNotification(this)
        stopSelf()
    }

    private fun stopRinging(startId: Int) {
        isRinging = false
        releasePlayer()
        stopForeground(STOP_FOREGROUND_REMOVE)
        getSystemService(NotificationManager::class.java)
            ?.cancel(FocusAlarmScheduler.NOTIFICATION_ID)
        // stopSelfResult with this startId stops the service only if no later start request has
        // arrived.
        stopSelfResult(startId)
    }

    private fun releasePlayer() {
        // Clearing player first makes callbacks queued for the old instance fail the identity
        // checks, and each teardown call is wrapped because stop() throws in some player states.
        val current = player ?: return
        player = null
        runCatching { current.setOnPreparedListener(null) }
        runCatching { current.setOnErrorListener(null) }
        runCatching { current.stop() }
        runCatching { current.release() }
    }

    override fun onDestroy() {
        isRinging = false
        releasePlayer()
        // Cancelling the scope drops a preference read still pending, so no tone is prepared after
        // destruction.
        serviceScope.cancel()
        super.onDestroy()
    }
}
