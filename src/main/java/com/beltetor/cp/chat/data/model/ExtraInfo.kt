/*
 * A single extra-info entry whose fields are all optional and default to null.
 */
package com.beltetor.cp.chat.data.model

data class ExtraInfo(
        var originSkill: String? = null,
        val color: String? = null,
        val content: String? = null,
        val routeUrl: String? = null,
        val visibility: Int? = null
)
