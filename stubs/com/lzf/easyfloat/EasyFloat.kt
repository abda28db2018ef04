// Stand-in for the EasyFloat library (not served). An app float is a view added to the window
// manager as an overlay, which needs the draw-overlays permission; one float a tag. A FOREGROUND
// float hides while the app is in the background. Dragging and animations are not rebuilt.
package com.lzf.easyfloat

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnDisplayHeight

class EasyFloat {

    class Callbacks {
        internal var created: ((Boolean, String?, View?) -> Unit)? = null
        internal var shown: ((View) -> Unit)? = null

        fun createResult(action: (Boolean, String?, View?) -> Unit) {
            created = action
        }

        fun show(action: (View) -> Unit) {
            shown = action
        }
    }

    private class Float(val view: View, val pattern: ShowPattern)

    class Builder internal constructor(private val activity: Activity) {
        private var tag: String? = null
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null
        private var showPattern = ShowPattern.FOREGROUND
        private var dragEnable = true
        private var gravity = 0
        private var offsetX = 0
        private var offsetY = 0
        private var widthMatch = false
        private var heightMatch = false
        private var displayHeight: OnDisplayHeight? = null
        private val callbacks = Callbacks()

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun setShowPattern(showPattern: ShowPattern) = apply { this.showPattern = showPattern }

        fun setSidePattern(sidePattern: SidePattern) = this

        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply {
            this.widthMatch = widthMatch
            this.heightMatch = heightMatch
        }

        fun setAppFloatAnimator(animator: AppFloatDefaultAnimator?) = this

        fun setAnimator(animator: DefaultAnimator?) = this

        fun setDisplayHeight(displayHeight: OnDisplayHeight) = apply { this.displayHeight = displayHeight }

        fun registerCallback(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }

        fun show() {
            val floatTag = tag ?: layoutId.toString()
            when {
                floats.containsKey(floatTag) -> callbacks.created?.invoke(false, "Tag exception: a float tagged $floatTag is showing", null)
                // EasyFloat puts a CURRENT_ACTIVITY float inside the activity with no permission,
                // and for other patterns asks for the permission, failing only if it is refused;
                // this stub makes every float an overlay and fails at once without the permission.
                !Settings.canDrawOverlays(activity) -> callbacks.created?.invoke(false, "No permission to draw overlays", null)
                else -> {
                    val view = LayoutInflater.from(activity).inflate(layoutId, null)
                    val params = WindowManager.LayoutParams(
                        if (widthMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
                        if (heightMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                    params.gravity = gravity
                    params.x = offsetX
                    params.y = offsetY
                    windowManager(activity).addView(view, params)
                    invokeView?.invoke(view)
                    floats[floatTag] = Float(view, showPattern)
                    callbacks.created?.invoke(true, null, view)
                    callbacks.shown?.invoke(view)
                }
            }
        }
    }

    companion object {
        private val floats = LinkedHashMap<String, Float>()
        private var application: Application? = null
        private var started = 0

        private fun windowManager(context: Context) =
            context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        /** FOREGROUND floats are hidden while no activity of the app is started */
        fun init(application: Application, isDebug: Boolean = false) {
            if (this.application === application) return
            this.application = application
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) = foreground(++started > 0)
                override fun onActivityStopped(activity: Activity) = foreground(--started > 0)
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }

        /**
         * EasyFloat also hides BACKGROUND floats while the app is in front; here only FOREGROUND
         * floats change visibility, so a BACKGROUND float stays shown.
         */
        private fun foreground(inForeground: Boolean) {
            for (float in floats.values) {
                if (float.pattern == ShowPattern.FOREGROUND) float.view.visibility = if (inForeground) View.VISIBLE else View.GONE
            }
        }

        fun with(activity: Activity) = Builder(activity)

        fun appFloatIsShow(tag: String?) = floats[tag]?.view?.visibility == View.VISIBLE

        fun dismissAppFloat(tag: String?) {
            val float = floats.remove(tag) ?: return
            windowManager(float.view.context).removeView(float.view)
        }

        fun getAppFloatView(tag: String?): View? = floats[tag]?.view
    }
}
