package com.beltetor.cp.chat.data.model

/**
 * 消息显示状态
 */
object Visibility {

    /**
     * 默认显示
     */
    val ALL = 0

    /**
     * 消息来源端收到消息后不显示
     */
    var FROM_USER = 1
        /**
         * The setter is private, so only this object can reassign the value.
         */
        private set

    /**
     * 消息目标端收到消息后不显示
     */
    var TO_USER = 2
        private set

    /**
     * 不显示
     */
    var ALL_NOT = 3
        private set
}
