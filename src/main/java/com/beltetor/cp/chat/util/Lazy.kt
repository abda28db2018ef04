/*
 * Property delegate that runs its initializer on first read and returns the cached value
 * afterwards. The private EMPTY marker, not null, means unset, so a null result is cached too.
 */
package com.beltetor.cp.chat.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private class Lazy<in T, out V>(private val initializer: (thisRef: T, property: KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) value = initializer(thisRef, property)
        return value as V
    }

    private object EMPTY
}
