/*
 * Pairs a user id with a token string, and both fields are nullable.
 */
package com.beltetor.cp.chat.data.model.request

data class TokenModel(
        var userId: Int? = null,
        var token: String? = null
)
