/*
 * Records microphone audio to AAC files through one shared MediaRecorder, reached through the
 * companion's instance. startRecord picks a fresh file name under the given folder, then
 * configures and starts the recorder. stopAndRelease finishes the file, and cancel stops it and
 * also deletes it. The isStopped flag is the shared state that these methods read and that
 * isRecording reports.
 */
package com.beltetor.cp.chat.util

import android.media.MediaRecorder
import com.beltetor.tuolog.TuoLogUtil
import java.io.File
import java.util.UUID

class HyMediaRecorderHelper private constructor() {

    private var mMediaRecorder: MediaRecorder? = null
    private var mCurrentFilePath: String? = null
    /**
     * True whenever no recording is in progress: at first, after stopAndRelease, after an error
     * callback, and after any failure in startRecord.
     */
    private var isStopped = true


    fun startRecord(savePath: String) {
        try {
            when (mMediaRecorder) {
                null -> mMediaRecorder = MediaRecorder()
                else -> when (isStopped) {
                    true -> {
                        mMediaRecorder = MediaRecorder()
                    }
                    else -> {
                        mMediaRecorder?.reset()
                    }
                }
            }

            when (mMediaRecorder) {
                null -> {
                }
                else -> {
                    // Each recording gets a random UUID name such as savePath/<uuid>.aac, so
                    // repeated recordings in one folder get distinct names. The path is kept for
                    // cancel and getCurrentFilePath.
                    mCurrentFilePath = File(savePath, generateFileName()).absolutePath
                    mMediaRecorder?.run {
                        setOutputFile(mCurrentFilePath)
                        setAudioSource(MediaRecorder.AudioSource.MIC)//录音源为麦克风
                        // When the 60000 ms limit is reached, the platform stops capturing on its
                        // own, and isStopped is not changed by that.
                        setAudioSamplingRate(8000)
                        setMaxDuration(60 * 1000)//设置最大录音时长为1分钟 毫秒级
                        setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        // An error during recording releases the recorder and marks it stopped, so
                        // stopAndRelease later skips stop() on it.
                        setOnErrorListener { recorder, _, _ ->
                            isStopped = true
                            recorder.release()
                        }
                        prepare()
                        start()
                        // Only set once prepare() and start() succeed; if either throws, the
                        // recorder is released and counts as stopped.
                        isStopped = false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mMediaRecorder?.release()
            isStopped = true
        }


    }

    fun stopAndRelease() {
        try {
            when (mMediaRecorder) {
                null -> {
                }
                else -> {
                    // Stopped means already released, so stop() and release() are not called a
                    // second time.
                    if (isStopped) {
                        return
                    }
                    mMediaRecorder?.run {
                        // Listeners are detached before stop(), so no callback reaches this helper
                        // during teardown.
                        setOnErrorListener(null)
                        setPreviewDisplay(null)
                        setOnInfoListener(null)
                        stop()
                        release()
                        isStopped = true
                    }
                }
            }
        } catch (e: Exception) {
            TuoLogUtil.e(e.toString())
        }


    }

    fun cancel() {
        stopAndRelease()
        // The file is deleted whatever happened in stopAndRelease, because that method catches its
        // own exceptions.
        when (mCurrentFilePath) {
            null -> {
            }
            else -> {
                File(mCurrentFilePath).delete()
                mCurrentFilePath = null
            }
        }
    }

    private fun generateFileName(): String {
        return "${UUID.randomUUID()}.aac"
    }

    /**
    * 正在录音？
    * */
    fun isRecording():Boolean{
       return  !isStopped
    }


    fun getCurrentFilePath(): String? {
        return mCurrentFilePath
    }

    companion object {
        private val sInstance = HyMediaRecorderHelper()
        val instance: HyMediaRecorderHelper
            get() = sInstance
    }
}
