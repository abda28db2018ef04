/*
 * Connects Glide and PictureSelector so the chat can pick, preview and clean up images. A private
 * Glide-backed ImageEngine is handed to every PictureSelector session through one shared instance.
 * The companion's preview functions turn each Uri into a local file on a worker thread and then
 * post back to the main looper to open PictureSelector's external preview. The camera and gallery
 * pickers reduce each chosen LocalMedia to one path and pass the list to OnPicSelectorCallback.
 * The cache helpers hand deletion to PictureFileUtils.
 */
package com.beltetor.cp.chat.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.beltetor.cp.chat.R
import com.beltetor.tuolog.TuoLogUtil
import java.io.File
import kotlin.jvm.JvmStatic


/**
 * A LocalMedia from its path, duration, choose model and mime type, built through the
 * constructor that PictureSelector 2.7.3 has.
 */
private fun LocalMedia(path: String, duration: Long, chooseModel: Int, mimeType: String) =
    LocalMedia(path, duration, false, 0, 0, chooseModel).apply { this.mimeType = mimeType }

/**
 * Has no instance members; callers use the companion functions and the nested callback interface.
 */
class PicUtils {

    /**
     * Receives picker outcomes: onResult gets one path per chosen item, or null when the picker
     * itself delivered null, and onCancel is forwarded unchanged.
     */
    interface OnPicSelectorCallback{
        fun onResult(result: List<String?>?)
        fun onCancel()
    }

    /**
     * 图片加载引擎
     */
    private class GlideEngine private constructor() : ImageEngine {
        /**
         * Plain load with Glide's default sizing and caching; no bitmap inspection, so long images
         * are not special-cased here.
         */
        override fun loadImage(
            context: Context,
            url: String,
            imageView: ImageView
        ) {
            Glide.with(context)
                .load(url)
                .into(imageView)
        }

        /**
         * Decodes as a Bitmap so its dimensions can be checked, and drives the loading indicator:
         * shown when Glide starts, hidden on failure or when a bitmap arrives.
         */
        override fun loadImage(
            context: Context, url: String, imageView: ImageView,
            longImageView: SubsamplingScaleImageView?,
            callback: OnImageCompleteCallback?
        ) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : ImageViewTarget<Bitmap?>(imageView) {
                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        callback?.onShowLoading()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback?.onHideLoading()
                    }

                    // Loading is hidden before the null check, so a null resource still ends the
                    // indicator but leaves both views as they were.
                    override fun setResource(resource: Bitmap?) {
                        callback?.onHideLoading()
                        resource?.let {
                            // Width and height decide which of the two views shows the image; the
                            // other one is set to GONE so only one is ever visible after a load.
                            val eqLongImg =
                                MediaUtils.isLongImg(it.width, it.height)
                            longImageView?.visibility =
                                if (eqLongImg) View.VISIBLE else View.GONE
                            imageView.visibility =
                                if (eqLongImg) View.GONE else View.VISIBLE
                            // Long images go to the subsampling view with quick scale, zoom and
                            // pan enabled; a null longImageView makes every call here a no-op
                            // while the ImageView is already hidden.
                            if (eqLongImg) {
                                // 加载长图
                                longImageView?.setQuickScaleEnabled(true)
                                longImageView?.setZoomEnabled(true)
                                longImageView?.setPanEnabled(true)
                                longImageView?.setDoubleTapZoomDuration(100)
                                longImageView?.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                                longImageView?.setDoubleTapZoomDpi(2)
                                // Starts from a fixed state of scale 0, centre (0,0) and
                                // orientation 0 instead of restoring any earlier view state.
                                longImageView?.setImage(
                                    ImageSource.bitmap(it),
                                    ImageViewState(0F, PointF(0F, 0F), 0)
                                )
                            } else {
                                imageView.setImageBitmap(resource)
                            }
                        }
                    }
                })
        }

        /**
         * Same long-image split as the callback variant but with no loading notifications; changes
         * to one body should be mirrored in the other to keep both previews alike.
         */
        override fun loadImage(
            context: Context, url: String,
            imageView: ImageView,
            longImageView: SubsamplingScaleImageView?
        ) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : ImageViewTarget<Bitmap?>(imageView) {
                    override fun setResource(resource: Bitmap?) {
                        resource?.let {
                            val eqLongImg =
                                MediaUtils.isLongImg(it.width, it.height)
                            longImageView?.visibility =
                                if (eqLongImg) View.VISIBLE else View.GONE
                            imageView.visibility =
                                if (eqLongImg) View.GONE else View.VISIBLE
                            if (eqLongImg) {
                                // 加载长图
                                longImageView?.setQuickScaleEnabled(true)
                                longImageView?.setZoomEnabled(true)
                                longImageView?.setPanEnabled(true)
                                longImageView?.setDoubleTapZoomDuration(100)
                                longImageView?.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                                longImageView?.setDoubleTapZoomDpi(2)
                                longImageView?.setImage(
                                    ImageSource.bitmap(it),
                                    ImageViewState(0F, PointF(0F, 0F), 0)
                                )
                            } else {
                                imageView.setImageBitmap(resource)
                            }
                        }
                    }
                })
        }

        /**
         * Requests a GifDrawable so animated frames play in the preview.
         */
        override fun loadAsGifImage(
            context: Context,
            url: String,
            imageView: ImageView
        ) {
            Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView)
        }


        /**
         * Grid thumbnails are decoded at 200x200 and centre-cropped, with the picker placeholder
         * shown until the load finishes.
         */
        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(imageView)
        }

        /**
         * Folder covers use an override of 180x180 scaled by sizeMultiplier 0.5, so Glide decodes
         * at 90x90 before centre-cropping.
         */
        override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                .into(object : BitmapImageViewTarget(imageView) {
                    // The superclass first sets the square bitmap, which is then replaced by a
                    // rounded drawable with a corner radius of 8 pixels.
                    override fun setResource(resource: Bitmap?) {
                        super.setResource(resource)
                        RoundedBitmapDrawableFactory.create(context.resources, resource).apply {
                            cornerRadius = 8f
                            imageView.setImageDrawable(this)
                        }
                    }
                })
        }

        companion object {
            /**
             * Created eagerly once; the engine holds no per-request state, so every picker session
             * reuses this object.
             */
            private var sInstance: GlideEngine = GlideEngine()

            /**
             * Returns the same instance on each call rather than building a new engine.
             */
            fun createEngine(): GlideEngine {
                return sInstance
            }
        }
    }

    companion object{
        const val TAG = "picutils"

        /**
         * Opens a single-image full-screen preview for one Uri; the Glide fetch blocks, so it runs
         * on a new thread and the picker is opened afterwards on the main thread.
         */
        fun previewPics(act:Activity, pic: Uri?){

            // Bound to the main looper so the PictureSelector call in the posted block runs on the
            // UI thread.
            val handler = Handler(Looper.getMainLooper())

            val screeningRunnable = Runnable{
                val file = try {
                    // submit().get() waits until Glide has the source in its cache and returns
                    // that File; Glide does not allow this blocking get on the main thread.
                    Glide.with(act).asFile().load(pic).submit().get()
                } catch (e: Exception) {
                    // Any failure is logged and the runnable returns, so no preview opens for this
                    // call.
                    TuoLogUtil.e(e.toString())
                    return@Runnable
                }
                val media = LocalMedia(file.path, 0, 1, "image/*")
                handler.post {
                    PictureSelector.create(act)
                        .openGallery(PictureMimeType.ofImage())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createEngine())
                        .openExternalPreview(
                            0,
                            mutableListOf(media)
                        )
                }
            }

            // Each call starts its own thread; no pool or cancellation is involved.
            Thread(screeningRunnable).start()
        }

        /**
         * Maps every Uri in order to a LocalMedia so pos still indexes the right picture; null or
         * failing entries become a placeholder instead of being dropped, keeping the list as long
         * as pic. For example, [a, null, c] with pos 2 still opens c.
         */
        fun previewPics(act:Activity, pic: List<Uri?>, pos:Int){

            val handler = Handler(Looper.getMainLooper())

            val screeningRunnable = Runnable{
                // One placeholder object is shared by every slot that could not be resolved.
                val placeholderMedia = LocalMedia("", 0, 1, "image/*")//占位图
                val list = pic.map {
                    try {
                        if (it != null) {
                            // file-scheme Uris are used directly as a File built from their path,
                            // skipping Glide; all other schemes are fetched into Glide's cache by
                            // the blocking submit().get().
                            val file = if (it.scheme == ContentResolver.SCHEME_FILE){
                                File(it.path)
                            }else {
                                Glide.with(act).asFile().load(it).submit().get()
                            }

                            // Every resolved entry is labelled image/jpg, whatever its real
                            // format.
                            LocalMedia(file.path, 0, 1, "image/jpg")
                        }else{
                            placeholderMedia
                        }
                    }catch (e: Exception){
                        TuoLogUtil.e(e.toString())
                        placeholderMedia
                    }
                }.toMutableList()

                // pos is passed through as given and indexes into list, which has the same length
                // as pic.
                handler.post {
                    PictureSelector.create(act)
                        .openGallery(PictureMimeType.ofImage())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createEngine())
                        .openExternalPreview(
                            pos,
                            list
                        )
                }

            }

            Thread(screeningRunnable).start()
        }

        /**
         * Launches camera capture through PictureSelector with the shared Glide engine, portrait
         * orientation, compression and original-image control enabled, and forwards the result
         * through callback.
         */
        fun openCamera(act:Activity, callback:OnPicSelectorCallback){
            PictureSelector.create(act)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createEngine())
                .isCamera(true)
                .maxSelectNum(9)
                .minSelectNum(1)
                .isPreviewEggs(true)
                .isGif(true)
                .isPreviewImage(true)
                .isCompress(true)
                .isReturnEmpty(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
                .isOriginalImageControl(true)
                .isMaxSelectEnabledMask(true)//预览最大选择数在已经达到最大选择数量时是否遮罩显示
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>?) {
                        // Picks one path per item by priority: original, then compressed, then
                        // cropped, then the plain path. An item that is both compressed and
                        // cropped but not original yields compressPath. A null result gives null
                        // images.
                        val images = result?.map {
                            if (it.isOriginal) {
                                it.originalPath
                            } else {
                                if (it.isCompressed) {
                                    it.compressPath
                                } else {
                                    if (it.isCut) {
                                        it.cutPath
                                    } else {
                                        it.path
                                    }
                                }
                            }
                        }?.toList()

                        // Called on the picker's result callback, so the caller receives paths
                        // only after the picker closes.
                        callback.onResult(images)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                    }
                })
        }

        /**
         * JvmStatic lets Java callers write PicUtils.openGallery(...) without going through
         * Companion. Opens the gallery grid with a camera entry (isCamera true), selecting between
         * 1 and 9 images, GIFs included.
         */
        @JvmStatic
        fun openGallery(act:Activity, callback:OnPicSelectorCallback){
            PictureSelector.create(act)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createEngine())
                .isCamera(true)
                .maxSelectNum(9)
                .minSelectNum(1)
                .isPreviewEggs(true)
                .isGif(true)
                .isPreviewImage(true)
                .isCompress(true)
                .isReturnEmpty(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
                .isOriginalImageControl(true)
                .isMaxSelectEnabledMask(true)//预览最大选择数在已经达到最大选择数量时是否遮罩显示
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>?) {
                        // Same path priority as openCamera: original, compressed, cropped, then
                        // plain path.
                        val images = result?.map {
                            if (it.isOriginal) {
                                it.originalPath
                            } else {
                                if (it.isCompressed) {
                                    it.compressPath
                                } else {
                                    if (it.isCut) {
                                        it.cutPath
                                    } else {
                                        it.path
                                    }
                                }
                            }
                        }?.toList()
                        callback.onResult(images)
                    }

                    override fun onCancel() {
                        callback.onCancel()
                    }
                })
        }

        /**
         * 清除缓存
         */
        fun clearCache(context: Context,type: Int) {
            // type is passed straight to PictureFileUtils.deleteCacheDirFile, which limits
            // deletion to the picker cache for that media type.
            PictureFileUtils.deleteCacheDirFile(context, type)
        }

        /**
         * 清除缓存
         */
        fun clearCache(context: Context) {
            // Removes every cache directory PictureFileUtils manages for the picker, whatever the
            // media type.
            PictureFileUtils.deleteAllCacheDirFile(context)
        }
    }    
}
