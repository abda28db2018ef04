/*
 * Base for fragments: inflates the layout id a subclass returns, without attaching it to the
 * container, then calls the subclass's init once the view exists, so init can already use
 * findView. It also offers a main-thread handler and a nullable activity accessor.
 */
package com.beltetor.cp.chat.ui.base

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * 加载 getLayoutId 的布局，视图创建后调用 init
 */
abstract class BaseFragment : Fragment() {

    val handler = Handler(Looper.getMainLooper())

    abstract fun getLayoutId(): Int

    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun getAct(): Activity? = activity

    /**
     * requireView throws IllegalStateException before onCreateView has returned a view or after
     * the view is destroyed, so call this only from init or later.
     */
    fun <T : View> findView(id: Int): T = requireView().findViewById(id)
}
