/*
 * Declares a two-way converter between an IM SDK's objects and the app's Hy model types. Most
 * methods take an untyped SDK object and return the matching Hy type, or null. The two obtainHy
 * methods go the other way: they turn Hy conversation values into SDK objects, typed as Any? so
 * that the interface needs no SDK types in its signatures.
 */
package com.beltetor.cp.hyim.model.convert

import com.beltetor.cp.hyim.model.HyConversation
import com.beltetor.cp.hyim.model.HyError
import com.beltetor.cp.hyim.model.HyMessage
import com.beltetor.cp.hyim.model.HyTypingStatus
import com.beltetor.cp.hyim.model.message.BaseMessageContent

interface HyConvert {

    // HyTypingStatus
    fun obtainTypingStatus(any: Any?): HyTypingStatus?

    // HyError
    fun obtainError(any: Any?): HyError?

    // HyConversation
    fun obtainHyConversationType(hcType: HyConversation.Type?): Any?
    fun obtainHyConversation(hc: HyConversation?): Any?

    fun obtainConversationType(any: Any?): HyConversation.Type?
    fun obtainConversation(any: Any?): HyConversation?

    // HyMessage
    fun obtainMessageContent(any: Any?): BaseMessageContent?
    fun obtainMessage(any: Any?): HyMessage?

    fun obtainMessageDirection(any: Any?): HyMessage.MessageDirection?
    fun obtainMessageStatus(any: Any?): HyMessage.SendStatus?
    fun obtainMessageReceiveStatus(any: Any?): HyMessage.ReceivedStatus?
}
