/*
 * Wraps Glide loads for chat screens: circle-cropped avatars, emoji and gif resources, plain
 * pictures, and chat images whose display size is worked out once and stored on the message. For a
 * chat image, loadChatPic first sizes the view from any stored item.size. RoundRectCrop then
 * scales the bitmap into the dp_100 by dp_200 box, enforces half-box minimums, writes the display
 * size back into item.size and rounds the corners. The custom target then resizes the view and
 * sets the bitmap through view.post. item.size is the shared state: the transform writes it, and
 * the target and later loads of the same message read it.
 */
package com.beltetor.cp.chat.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.util.Util
import com.beltetor.cp.chat.R
import com.beltetor.cp.chat.data.model.message.ImageMessageModel
import java.nio.charset.Charset
import java.security.MessageDigest
import kotlin.math.max

class GlideUtils {

  companion object {

    fun loadUserIcon(url: String?, view: ImageView) {
      Glide.with(view).load(url).circleCrop().apply(defaultOptions()).into(view)
    }


    /**
     * 加载聊天区域的图片，支持调整图片宽高，最后需要回调调整view宽高
     */
    fun loadChatPic(uri: Uri?, view: ImageView, item: ImageMessageModel) {

      //设置view的宽高
      if (item.size != null) {
        // Sizing the view before the load starts lets a message that already has a size keep its
        // final shape while loading; the check avoids reassigning layoutParams when nothing
        // changed.
        if (item.size!!.width != view.layoutParams.width || item.size!!.height != view.layoutParams.height) {
          val layoutParams = view.layoutParams
          layoutParams.width = item.size!!.width
          layoutParams.height = item.size!!.height
          view.layoutParams = layoutParams
        }
      }

      //设置圆角和大小
      val circleCorner = view.resources.getDimension(R.dimen.dp_10)

      // The box, in pixels, that RoundRectCrop fits the image into; half of each side is also its
      // minimum display size.
      val width = view.resources.getDimensionPixelOffset(R.dimen.dp_100)
      val height = view.resources.getDimensionPixelOffset(R.dimen.dp_200)

      Glide.with(view).asBitmap()
        .load(uri)
        .centerCrop()
        .dontAnimate()
        .thumbnail(0.1f)
        .apply(defaultOptions(R.drawable.ct_img_place_holder_fix_size))
        .transform(RoundRectCrop(width.toFloat(), height.toFloat(), circleCorner, item))
        .override(Target.SIZE_ORIGINAL)
        //直接取到bitmap，不直接让glide显示，具体显示交给view自己处理
        // A view target: a new load into a reused view cancels the one it started before.
        .into(object : CustomViewTarget<ImageView, Bitmap>(view) {

          // Each callback posts its view update, so changes run in the view's message queue after
          // any pending work there.
          override fun onResourceLoading(placeholder: Drawable?) {
            super.onResourceLoading(placeholder)
            view.post {
              view.setImageDrawable(placeholder)
            }
          }

          override fun onLoadFailed(errorDrawable: Drawable?) {
            view.post {
              view.setImageDrawable(errorDrawable)
            }
          }

          // Falls back to the bitmap's own size only when item.size is still null; otherwise the
          // size the transform recorded wins.
          override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view.post {
              //修改实际图片宽高,给定值，则不计算图片长宽，如果size=null，则使用图片原始宽高
              if (item.size == null) item.size = Size(resource.width, resource.height)

              if (item.size!!.width != view.layoutParams.width
                || (item.size!!.height != view.layoutParams.height)) {
                // CENTER_CROP is needed because item.size can be larger than the bitmap when a
                // minimum was applied (e.g. a 600x300 slot for a 450x300 bitmap), so the bitmap is
                // scaled to fill and cropped.
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                val layoutParams = view.layoutParams
                layoutParams.width = item.size!!.width
                layoutParams.height = item.size!!.height
                view.layoutParams = layoutParams
              }

              //加载图片
              view.setImageBitmap(resource)
            }
          }

          // Left empty, so a cleared request leaves the last image in the view.
          override fun onResourceCleared(placeholder: Drawable?) {
          }
        })

    }

    /**
     * 加载表情
     */
    @SuppressLint("CheckResult")
    fun loadEmoji(@DrawableRes resId: Int?, view: ImageView) {
      Glide.with(view).asDrawable().apply(defaultOptions()).load(resId).into(view)
    }


    fun loadNormalPic(url: String?, view: ImageView) {
      Glide.with(view).load(url).centerCrop().apply(defaultOptions()).into(view)
    }

    fun loadGifPic(@DrawableRes resId: Int?, view: ImageView) {
      Glide.with(view).asGif().load(resId).centerCrop().apply(defaultOptions()).into(view)
    }

    fun pause(ctx: Context) {
      Glide.with(ctx).pauseRequests()
    }

    fun resume(ctx: Context) {
      Glide.with(ctx).resumeRequests()
    }


    /**
     * Placeholder and error both default to the normal placeholder; loadChatPic overrides only the
     * placeholder, so its error image stays the normal one.
     */
    private fun defaultOptions(@DrawableRes place: Int = R.drawable.ct_img_place_holder_normal,
                               @DrawableRes error: Int = R.drawable.ct_img_place_holder_normal,): RequestOptions {
      val options = RequestOptions()
      options.placeholder(place)
      options.error(error)
      return options
    }
  }


  /**
   * 图片变换：按比例缩放，并限制最小宽高
   */
  class RoundRectCrop(val width: Float,
                      val height: Float,
                      private val circleCorner: Float,
                      private val item: ImageMessageModel) : BitmapTransformation() {

    /**
     * ID_BYTES is the only input to updateDiskCacheKey, so the disk cache key does not change with
     * width, height or circleCorner.
     */
    companion object {
      private const val ID = "com.bumptech.glide.transformations.RoundRectCrop"
      private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
      val sourceWidth = toTransform.width
      val sourceHeight = toTransform.height

      val viewWidth: Int
      val viewHeight: Int

      // Scale is at least 1, so images are only shrunk, and the larger side ratio wins. E.g. box
      // 300x600, source 1200x800: ratios 4 and 1.33, scale 4, giving 300x200.
      val scale = (max(1.0f, sourceWidth * 1.0f / width).coerceAtLeast(sourceHeight * 1.0f / height))
      viewWidth = (sourceWidth / scale).toInt()
      viewHeight = (sourceHeight / scale).toInt()

      println("图片变换  viewWidth $viewWidth viewHeight $viewHeight")

      // Continuing the example: minimums are 150 wide and 300 high; 200 < 300, so the display
      // becomes 600x300 and the bitmap 300/800*1200 = 450 wide by 300 high.
      val minTotalWidth = (width / 2f).toInt()
      val minTotalHeight = (height / 2f).toInt()

      //bitmapWidth/bitmapHeight 为缩放后的图片大小，totalWidth/totalHeight 为记录到消息中的显示大小
      var bitmapWidth = viewWidth
      val bitmapHeight: Int
      var totalHeight = viewHeight
      var totalWidth: Int
      if (viewHeight < minTotalHeight) {
        println("图片变换  minHeight $minTotalHeight finalHeight $minTotalHeight viewHeight :$minTotalHeight")
        totalWidth = minTotalHeight * 2
        bitmapWidth = (minTotalHeight / sourceHeight.toFloat() * sourceWidth).toInt()
        totalHeight = minTotalHeight
      } else {
        totalWidth = bitmapWidth
      }
      // E.g. source 200x2000 in a 300x600 box: scale 3.33 gives 60x600; 60 < 150, so the bitmap
      // becomes 150x1500 and the display 150x300.
      if (bitmapWidth < minTotalWidth) {
        totalHeight = minTotalWidth * 2
        println("图片变换 min width $minTotalWidth final width $minTotalWidth viewWidth :$minTotalWidth")
        bitmapHeight = (minTotalWidth / sourceWidth.toFloat() * sourceHeight).toInt()
        bitmapWidth = minTotalWidth
        totalWidth = bitmapWidth
      } else {
        bitmapHeight = totalHeight
      }
      // A side effect on the message model, which onResourceReady and later loadChatPic calls
      // read.
      item.size = Size(totalWidth, totalHeight)

      println("图片变换  viewWidth $totalWidth viewHeight $totalHeight")
      println("图片变换 $width $height $sourceWidth $sourceHeight $bitmapWidth $bitmapHeight $scale")

      // outWidth and outHeight are ignored. The output size depends only on the source and the
      // width/height box; the corners are then rounded by circleCorner.
      return TransformationUtils.roundedCorners(pool, Bitmap.createScaledBitmap(toTransform, bitmapWidth, bitmapHeight, true), circleCorner.toInt())
    }

    /**
     * item is left out, so transforms for different messages with the same box and corner compare
     * equal. hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
      if (other is RoundRectCrop) {
        return other.circleCorner == this.circleCorner && other.width == this.width && other.height == height
      }
      return false
    }

    override fun hashCode() = Util.hashCode(ID.hashCode(), width.hashCode() + height.hashCode() + circleCorner.hashCode())

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID_BYTES)
  }
}
