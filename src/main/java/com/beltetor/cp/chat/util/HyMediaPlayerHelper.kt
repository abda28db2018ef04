/*
 * Plays one sound at a time through a single shared MediaPlayer, from either a file path or a raw
 * resource, reached through the companion's instance. The player is created lazily and then
 * reused. Each play call resets it, records which path or raw id is loaded, and starts playback
 * once asynchronous preparation finishes. A second call for the sound that is already playing
 * stops it instead of restarting it. The isPause flag links pause and resume, and
 * lastCompletionListener lets a later play, reset or release tell the previous caller that its
 * sound ended.
 */
package com.beltetor.cp.chat.util

import android.app.Application
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder
import com.beltetor.tuolog.TuoLogUtil

class HyMediaPlayerHelper private constructor() {


    /**
     * Null until the first play call and again after release(); each play method builds a new
     * player whenever this is null.
     */
    private var mMediaPlayer: MediaPlayer? = null

    private var isPause: Boolean = false

    /**
     * Completion listener from the latest playSound call. It is invoked by hand when that sound is
     * cut off by another playSound, reset() or release(); playRawSound leaves it unchanged.
     */
    private var lastCompletionListener: MediaPlayer.OnCompletionListener? = null

    /**
     * Once a play call starts configuring, only one of currentPath and currentRawId is set, and
     * that is how a repeat call for the same sound is recognised.
     */
    private var currentPath: String? = null

    private var currentRawId: Int? = null

    fun playSound(
            filePath: String,
            onCompletionListener: MediaPlayer.OnCompletionListener? = null,
            onError: MediaPlayer.OnErrorListener? = null,
            onPreparedListener: MediaPlayer.OnPreparedListener? = null
    ) {
        when (mMediaPlayer) {
            null -> mMediaPlayer = MediaPlayer()
            else -> {
                if (mMediaPlayer!!.isPlaying) {
                    mMediaPlayer!!.reset()

                    // The same path while playing acts as a toggle: playback has just been reset,
                    // the new caller's completion listener is told it ended, and nothing is
                    // restarted.
                    if (currentPath == filePath) {
                        onCompletionListener?.onCompletion(mMediaPlayer)
                        return
                    }

                    // A different path interrupts the old sound, so the previous caller's
                    // completion listener fires before the new one replaces it.
                    lastCompletionListener?.onCompletion(mMediaPlayer)
                    println("playing 播放中。。。")
                }else mMediaPlayer!!.reset()
            }

        }

        try {
            mMediaPlayer?.run {
                lastCompletionListener = onCompletionListener
                currentPath = filePath
                currentRawId = null
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(onCompletionListener)
                setDataSource(filePath)
                prepareAsync()
                setOnErrorListener(onError)
                // prepareAsync returns at once, so playback starts in this callback, and the
                // caller's prepared listener runs after start().
                setOnPreparedListener {
                    start()
                    onPreparedListener?.onPrepared(it)
                }
            }
        } catch (e: Exception) {
            // A setup failure, such as an unreadable path, is reported through onError with what
            // and extra both -1, and the player is reset to idle for the next call.
            TuoLogUtil.e(e.toString())
            onError?.onError(mMediaPlayer, -1, -1)
            mMediaPlayer?.reset()
        }


    }

    fun playRawSound(
            rawId: Int,
            isLoop: Boolean = false,
            onCompletionListener: MediaPlayer.OnCompletionListener? = null,
            onError: MediaPlayer.OnErrorListener? = null
    ) {
        when (mMediaPlayer) {
            null -> {
                mMediaPlayer = MediaPlayer()
                // This error listener is installed only when this call creates the player. It
                // resets the player and forwards to onError, and returning false lets MediaPlayer
                // go on to its completion listener.
                mMediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    mMediaPlayer!!.reset()
                    onError?.onError(mp, what, extra)
                    false
                }
            }
            else -> {

                // The same raw id while playing stops it and returns, with no restart and no
                // listener call; any other case resets the player and loads the new id.
                if (mMediaPlayer!!.isPlaying && currentRawId != null && currentRawId == rawId) {
                    mMediaPlayer!!.reset()
                    return
                } else {
                    mMediaPlayer!!.reset()
                }
            }
        }

        try {
            mMediaPlayer?.run {
                currentRawId = rawId
                currentPath = null

                setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                setOnCompletionListener(onCompletionListener)
                setLooping(isLoop)
                val context: Application = AppHolder.getApplication()
                // The descriptor points into the packaged resource, so setDataSource needs its
                // start offset and length; it is closed after setDataSource returns.
                val descriptor = context.resources.openRawResourceFd(rawId)
                setAudioAttributes(AudioAttributes.Builder().build())
                setAudioSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE)
                setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                descriptor.close()
                prepareAsync()
                setOnPreparedListener {
                    start()
                }
            }
        } catch (e: Exception) {
            TuoLogUtil.e(e.toString())
            onError?.onError(mMediaPlayer, -1, -1)
            mMediaPlayer?.reset()
        }
    }

    /**
     * Records the pause so that resume() only restarts a player this method paused.
     */
    fun pause() {
        if (mMediaPlayer?.isPlaying == true) {
            mMediaPlayer!!.pause()
            isPause = true
        }
    }

    fun resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer!!.start()
            isPause = false
        }
    }

    /**
     * Frees the player so the next play call builds a new one. The last completion listener is
     * told playback ended and is then cleared, so it fires at most once. isPause becomes true, but
     * resume() does nothing while the player is null.
     */
    fun release() {
        mMediaPlayer?.run {
            release()
            mMediaPlayer = null
            isPause = true
            lastCompletionListener?.onCompletion(mMediaPlayer)
            lastCompletionListener = null
        }
        println("playing view reset")
    }

    /**
     * Acts only on a sound that is playing: it resets the player, keeps it for reuse and notifies
     * the last completion listener. When the player is idle it returns without any change.
     */
    fun reset() {
        mMediaPlayer?.run {
            if (isPlaying) {
                reset()
                isPause = false
                lastCompletionListener?.onCompletion(mMediaPlayer)
            } else {
                return
            }
        }
        println("playing view reset")
    }

    /**
     * Both getters return null when no player exists, which is distinct from false or zero.
     */
    fun isPlaying(): Boolean? {
        return mMediaPlayer?.run {
            return isPlaying
        }
    }


    fun getDuration(): Int? {
        return mMediaPlayer?.run {
            return duration
        }
    }


    /**
     * One instance is created when the companion loads and is shared by all callers.
     */
    companion object {
        private val sInstance = HyMediaPlayerHelper()
        val instance: HyMediaPlayerHelper
            get() = sInstance
    }

}
