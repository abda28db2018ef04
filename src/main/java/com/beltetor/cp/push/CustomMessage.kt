/*
 * Plain holder for a push payload's title, content, image and route; each field starts as null.
 */
package com.beltetor.cp.push

/**
 * 推送的透传内容
 */
class CustomMessage {
    var title: String? = null
    var content: String? = null
    var image: String? = null
    var routeUrl: String? = null
}
