/*
 * Wraps a shared recorder helper and player helper in one process-wide singleton, so a voice clip
 * can be recorded, played back and torn down from any screen. Starting a recording resets the
 * player. stop() resets the player and stops capture without deleting the file. release() releases
 * the player instead of resetting it.
 */
package com.beltetor.cp.chat.ui.voice

import android.media.MediaPlayer
import android.os.Environment

import com.beltetor.cp.chat.util.HyMediaPlayerHelper
import com.beltetor.cp.chat.util.HyMediaRecorderHelper

class HyVoiceRecord private constructor() {

    private val recorderHelper = HyMediaRecorderHelper.instance

    private val playerHelper = HyMediaPlayerHelper.instance

    /** 保存地址  **/
    var path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path

    fun startRecord(path: String = this.path) {
        recorderHelper.startRecord(path)
        stopPlay()
    }

    fun stopRecord() {
        recorderHelper.stopAndRelease()
    }

    fun getCurrentPath() = recorderHelper.getCurrentFilePath()

    /**
     * Reads from the player helper, not the recorder.
     */
    fun getCurrentDuration() = playerHelper.getDuration()

    fun startPlay(onAction: () -> Unit, onStop: () -> Unit) {
        // Throws NullPointerException when the recorder has no current file; the third lambda
        // calls onStop and returns false to the helper.
        playerHelper.playSound(recorderHelper.getCurrentFilePath() ?: throw NullPointerException(),
                { onAction() },
                { _: MediaPlayer?, _: Int, _: Int ->
                    onStop()
                    false
                })
    }

    /** 只重置，不释放 保留数据 **/
    private fun stopPlay() {
        playerHelper.reset()
    }

    private fun releasePlay() {
        playerHelper.release()
    }

    fun deleteRecordFile() {
        recorderHelper.cancel()
    }

    /**停止录制和播放，保留数据**/
    fun stop() {
        stopPlay()
        stopRecord()
    }

    /** 释放，数据销毁 **/
    fun release() {
        releasePlay()
        stopRecord()
    }


    companion object {
        val instance: HyVoiceRecord
            get() = sInstance

        /**
         * Created eagerly with the companion; instance always returns this one object.
         */
        private val sInstance = HyVoiceRecord()
    }
}
