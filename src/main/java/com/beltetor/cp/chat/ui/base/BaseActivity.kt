/*
 * Base activity that sets the status bar mode, inflates the layout the subclass supplies, and
 * creates a main-looper Handler that passes its messages back to handleMessage.
 */
package com.beltetor.cp.chat.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import com.beltetor.cp.chat.util.HySystemUtil

abstract class BaseActivity : AppCompatActivity(), Handler.Callback {

    lateinit var handler: Handler
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HySystemUtil.setStatusBarLightMode(this, needLightMode())
        setContentView(getLayoutId())
        // handler is assigned only after setContentView, so reading it before onCreate throws
        // UninitializedPropertyAccessException.
        handler = Handler(Looper.getMainLooper(), this)
    }

    open fun needLightMode(): Boolean {
        return true    //默认使用状态栏黑色字体
    }

    abstract fun getLayoutId(): Int

    override fun handleMessage(msg: Message): Boolean {
        return true
    }

}
