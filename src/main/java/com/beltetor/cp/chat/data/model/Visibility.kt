package com.beltetor.cp.chat.data.model

/**
 * 消息显示状态
 */
object Visibility {

    /**
     * 默认显示
     */
    const val ALL = 0

    /**
     * 消息来源端收到消息后不显示
     */
    const val FROM_USER = 1

    /**
     * 消息目标端收到消息后不显示
     */
    const val TO_USER = 2

    /**
     * 不显示
     */
    const val ALL_NOT = 3
}
