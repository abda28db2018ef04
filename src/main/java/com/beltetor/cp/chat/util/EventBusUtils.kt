/*
 * Routes app events to one of two buses: greenrobot's default EventBus for ordinary objects and
 * TuoNotificationCenter for TTuoEventMode and TuoGlobalEvent values. Overloads are chosen by the
 * argument's static type at compile time, so an event held as Any goes to EventBus. postOnceEvent
 * adds a time-based throttle kept in one shared field.
 */
package com.beltetor.cp.chat.util

import com.cylarel.tuoglobalnotificationcenter.TuoNotificationCenter
import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode
import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent
import org.greenrobot.eventbus.EventBus

class EventBusUtils {

    companion object {

        @JvmStatic
        fun init(){
            TuoNotificationCenter.init()
        }

        @JvmStatic
        fun get(): EventBus {
            return EventBus.getDefault()
        }

        @JvmStatic
        fun register(obj: Any) {
            // The check skips a second registration of a subscriber that is already registered.
            if (!get().isRegistered(obj))
                get().register(obj)
        }

        @JvmStatic
        fun unregister(obj: Any) {
            get().unregister(obj)
        }

        @JvmStatic
        fun post(obj: Any) {
            get().post(obj)
        }

        @JvmStatic
        fun register(obj:TTuoEventMode){
            TuoNotificationCenter.registerMode(obj)
        }

        @JvmStatic
        fun unregister(obj:TTuoEventMode){
            TuoNotificationCenter.removeMode(obj)
        }

        @JvmStatic
        fun post(obj:TuoGlobalEvent){
            TuoNotificationCenter.getInstance().postEvent(obj)
        }


        @JvmStatic
        fun postSticky(obj: Any) {
            get().postSticky(obj)
        }

        /**
         * Time of the last post that passed the throttle; the initial 0 lets the first call
         * through.
         */
        @Volatile
        private var lastPostTime: Long = 0


        @JvmStatic
        fun postOnceEvent(obj: Any) {
            if (isPostFast()) {
                return
            }
            post(obj)
        }

        // true when the previous post was within the last 2 seconds
        private fun isPostFast(): Boolean {
            val curTime = System.currentTimeMillis()
            // Only accepted posts move lastPostTime: calls 1.5 s and 2.5 s after an accepted post
            // drop the first and send the second.
            val diff = curTime - lastPostTime
            return if (1 <= diff && 2000 >= diff) {
                true
            } else {
                lastPostTime = curTime
                false
            }
        }
    }

}
