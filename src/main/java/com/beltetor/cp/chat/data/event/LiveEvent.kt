/*
 * Event whose only content is one of five call-control actions.
 */
package com.beltetor.cp.chat.data.event

data class LiveEvent(val type: Type) {

    enum class Type {
        Minimize,

        DialToEnd,

        CallToMute,

        CallToEnd,

        CallToSpeakerphone
    }

}
