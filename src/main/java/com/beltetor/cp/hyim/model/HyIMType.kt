/*
 * Lists the two instant messaging platforms that can be selected, with no values attached.
 */
package com.beltetor.cp.hyim.model

/**
 * 即时通讯平台本身
 */
enum class HyIMType {
    RongCloud,
    Tencent
}
