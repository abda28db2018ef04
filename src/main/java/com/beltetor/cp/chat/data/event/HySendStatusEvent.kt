/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.beltetor.cp.chat.data.event

class HySendStatusEvent {
}
