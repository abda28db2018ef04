/*
 * Loads images through Glide for callers that need either a file on disk or a decoded bitmap. The
 * public downloadImageSafely and downloadBitmapSafely wrap their private counterparts in a
 * Runnable passed to AppUtils.runOnUIThread, so the Glide request is started from that runnable
 * rather than directly on the caller's thread. Results and failures go to the listener the caller
 * supplies.
 */
package com.beltetor.cp.hyshare.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cylarel.ttshare.utils.AppUtils
import java.io.File

class GlideUtils {
    companion object {

        private fun downloadImage(context: Context, url: String?, listener: SimpleTarget<File>) {
            Glide.with(context)
                .asFile()
                .load(url)
                .into(object : SimpleTarget<File?>() {
                    // On a successful rename the listener receives the file renamed to temp.jpg in
                    // the same directory; if renameTo returns false, control falls through and the
                    // listener receives Glide's original file.
                    override fun onResourceReady(resource: File, transition: Transition<in File?>?) {
                        resource?.apply {
                            val dest = File(parentFile, "temp.jpg")
                            if (renameTo(dest)) {
                                listener.onResourceReady(dest, transition)
                                return
                            }
                        }
                        listener.onResourceReady(resource, transition)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        listener.onLoadFailed(errorDrawable)
                    }
                })
        }

        fun downloadImageSafely(context: Context, url: String?, listener: SimpleTarget<File>) {
            AppUtils.runOnUIThread(Runnable {
                downloadImage(context, url, listener)
            })
        }

        /**
         * Hands the caller's target straight to Glide, so the listener gets the decoded Bitmap
         * with no file step.
         */
        private fun downloadBitmap(context: Context, url: String?, listener: SimpleTarget<Bitmap>) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(listener)
        }

        fun downloadBitmapSafely(context: Context, url: String?, listener: SimpleTarget<Bitmap>) {
            AppUtils.runOnUIThread(Runnable {
                downloadBitmap(context, url, listener)
            })
        }
    }
}
