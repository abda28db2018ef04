/*
 * Shows one panel fragment, emoji or voice, inside a panel view of a ChatActivity. The enum name
 * is the fragment tag, so each type is created once and later found again. inflateToPanelView
 * creates and adds a missing fragment, or shows a hidden one. In both cases the other visible
 * fragments are hidden first in separate immediate transactions. A panel whose context is not a
 * ChatActivity is ignored.
 */
package com.beltetor.cp.chat.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.beltetor.cp.chat.ui.base.BaseFragment
import com.beltetor.cp.chat.ui.chat.ChatActivity
import com.beltetor.cp.chat.ui.emoji.EmojiFragment
import com.beltetor.cp.chat.ui.voice.VoiceFragment

class ChatFragmentFactory {

    companion object{
        /**
         * The when covers every Type without an else, so a new enum value will not compile until
         * it gets a branch here.
         */
        private fun createFragment(type: ChatFragmentFactory.Type):BaseFragment{
            return when(type){
                Type.Emoji -> EmojiFragment.newInstance()
                Type.Voice -> VoiceFragment.newInstance()
            }
        }
        fun inflateToPanelView(type: ChatFragmentFactory.Type, panel:View){
            (panel.context as? ChatActivity)?.let {chatActivity ->
                val transaction = chatActivity.supportFragmentManager.beginTransaction()
                // The tag is the enum name, for example "Emoji", which is what makes later calls
                // find the same instance.
                val currentFragment = chatActivity.supportFragmentManager.findFragmentByTag(type.name)
                if (currentFragment == null) {
                    val fragment = createFragment(type)
                    // The hides are committed with commitNow before the add in this transaction is
                    // committed.
                    hideOtherFragment(chatActivity, fragment)
                    transaction.add(panel.id, fragment, type.name).show(fragment)
                } else {
                    // If the fragment is already visible, nothing is queued, but the empty
                    // transaction is still committed.
                    if (!currentFragment.isVisible) {
                        hideOtherFragment(chatActivity, currentFragment)
                        transaction.show(currentFragment)
                    }
                }
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow()
            }
        }

        fun hideOtherFragment(act: FragmentActivity, frag: Fragment){
            with(act.supportFragmentManager.fragments){
                if (this.isEmpty()) return
                forEach {
                    // frag itself is skipped, so the fragment about to be shown is never hidden.
                    // Each hidden fragment gets its own synchronous transaction.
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
     * Constant names double as fragment tags, so renaming one changes which fragment is found.
     */
    enum class Type { Emoji, Voice }
}
