/*
 * A RuntimeException type that carries only a message.
 */
package com.beltetor.cp.chat.app

class UnsupportedException(str: String) :RuntimeException(str)
