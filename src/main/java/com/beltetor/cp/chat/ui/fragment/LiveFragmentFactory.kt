/*
 * Switches the fragment in a LiveActivity panel between the dial screen and the sender and
 * receiver call screens. Each type is tagged with its enum name. inflateToPanelView replaces the
 * panel's content with the tagged fragment, reusing it if one is found. The remaining helpers look
 * fragments up by tag and forward speakerphone and countdown calls to whichever call screen is
 * present.
 */
package com.beltetor.cp.chat.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.ui.live.LiveActivity
import com.beltetor.cp.chat.ui.live.fragment.CallReceiverFragment
import com.beltetor.cp.chat.ui.live.fragment.CallSenderFragment
import com.beltetor.cp.chat.ui.live.fragment.DialFragment

class LiveFragmentFactory {

    companion object{
        private fun createFragment(type: Type):BaseFragment{
            return when(type){
                Type.Dial -> DialFragment.newInstance()
                Type.CallSender-> CallSenderFragment.newInstance()
                Type.CallReceiver -> CallReceiverFragment.newInstance()
            }
        }
        fun inflateToPanelView(type: Type, panel:View){
            (panel.context as? LiveActivity)?.let {liveActivity ->
                val transaction = liveActivity.supportFragmentManager.beginTransaction()
                // An existing fragment with this tag is reused; otherwise a new one is created.
                val currentFragment = liveActivity.supportFragmentManager.findFragmentByTag(type.name)?:createFragment(type)
                // replace removes the fragments already in the panel container.
                // commitNowAllowingStateLoss runs synchronously and does not throw after the
                // activity's state has been saved.
                transaction.replace(panel.id, currentFragment, type.name)
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNowAllowingStateLoss()
            }
        }

        fun getInflatedFragment(activity: FragmentActivity, type: Type):Fragment?{
            // Returns null when no fragment with that tag has been added.
            return activity.supportFragmentManager.findFragmentByTag(type.name)
        }

        /**
         * Both lookups run independently, so nothing happens if neither call screen exists, and
         * both receive the call if both exist.
         */
        fun setSpeakerphone(activity: FragmentActivity){
            (getInflatedFragment(activity, Type.CallReceiver) as? CallReceiverFragment)?.setSpeakerphone()
            (getInflatedFragment(activity, Type.CallSender) as? CallSenderFragment)?.setSpeakerphone()
        }

        /**
         * The nullable values are passed through unchanged to each call screen found.
         */
        fun onCountDownCallback(activity: FragmentActivity,
                                currentTime: Long?, earn: Long?,
                                warnTimeMill: Long?, warnShow: Boolean?){
            (getInflatedFragment(activity, Type.CallReceiver) as? CallReceiverFragment)?.onCountDownCallback(currentTime, earn, warnTimeMill, warnShow)
            (getInflatedFragment(activity, Type.CallSender) as? CallSenderFragment)?.onCountDownCallback(currentTime, earn, warnTimeMill, warnShow)
        }

        /**
         * This works like the chat factory's version and is not called from inflateToPanelView,
         * because replace already clears the container.
         */
        fun hideOtherFragment(act: FragmentActivity, frag: Fragment){
            with(act.supportFragmentManager.fragments){
                if (this.isEmpty()) return
                forEach {
                    if (it!=null && it != frag && it.isVisible){
                        act.supportFragmentManager
                            .beginTransaction()
                            .hide(it)
                            .commitNow()
                    }
                }
            }
        }
    }

    /**
     * Lookups use name, not value, so changing a value label does not affect which fragment is
     * found.
     */
    enum class Type(val value : String) { Dial("拨号界面"), CallSender("老板端通话界面"), CallReceiver("陪陪端通话界面") }
}
