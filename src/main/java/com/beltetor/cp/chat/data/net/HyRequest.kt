/*
 * Wraps the chat, voice-call, blacklist and follow endpoints as static helpers. Each helper builds
 * a TuoRequest with a body, a method, the fixed version "v1.0" and a path, registers the caller's
 * callback, and sends it, naming the model class the response should be parsed into. GET helpers
 * put their arguments in the path query and send no body; POST and DELETE helpers send a two- or
 * three-entry map. The only shared state is the pair of build-type suffixes, fixed once when the
 * companion is initialised.
 */
package com.beltetor.cp.chat.data.net

import com.beltetor.cp.chat.BuildConfig
import com.beltetor.cp.chat.data.model.request.ChatInfoModel
import com.beltetor.cp.chat.data.model.request.PayForChatModel
import com.beltetor.cp.chat.data.model.request.TokenModel
import com.beltetor.cp.chat.data.model.request.VoiceEndInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceHeartInfoModel
import com.beltetor.cp.chat.data.model.request.VoiceInfoModel
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager
import com.beltetor.finger.retrofitrequest.request.TuoRequest

class HyRequest {

    companion object {
        // Non-release builds ask the server to skip request signing
        private val SUFFIX = if (BuildConfig.BUILD_TYPE == "release") "" else "?disableSign=1"
        /**
         * Same flag as SUFFIX, but joined with "&" for paths that already carry a query string, so
         * a path that gains query parameters must switch from SUFFIX to SUFFIX_OR to keep a single
         * "?".
         */
        private val SUFFIX_OR = if (BuildConfig.BUILD_TYPE == "release") "" else "&disableSign=1"

        /**
         * Unlike every other helper, the user id comes from AccountManager rather than a
         * parameter, so the token is always fetched for the signed-in account.
         */
        fun tokenRequest(callback: TuoRequest.RequestResult<TokenModel>) {
            // The id goes straight into the path segment, e.g. 42 gives
            // "/im/token/42?disableSign=1" outside release and "/im/token/42" in release.
            val currentUserId = AccountManager.getInstance().userId
            TuoRequest()
                .setBody(null)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.GET)
                .setVersion("v1.0")
                .setPathExtension("/im/token/$currentUserId${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(TokenModel::class.java)
        }

        fun chatInfoRequest(
            fromUserId: Long,
            toUserId: Long,
            callback: TuoRequest.RequestResult<ChatInfoModel>
        ) {
            // Both ids travel in the query, e.g. (5, 9) in a debug build gives
            // "/chat/userinfo?fromUserId=5&toUserId=9&disableSign=1".
            TuoRequest()
                .setBody(null)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.GET)
                .setVersion("v1.0")
                .setPathExtension("/chat/userinfo?fromUserId=$fromUserId&toUserId=$toUserId${SUFFIX_OR}")
                .setRequestResult(callback)
                .sendRequest(ChatInfoModel::class.java)
        }

        fun voiceChatRequest(
            fromUserId: Long,
            toUserId: Long,
            callback: TuoRequest.RequestResult<VoiceInfoModel>
        ) {
            // Starts a call between the two users; the POST body holds only these two ids, and the
            // reply is parsed as the same VoiceInfoModel that voiceChatAcceptRequest returns.
            val map = mapOf(Pair("fromUserId", fromUserId), Pair("toUserId", toUserId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(VoiceInfoModel::class.java)
        }

        fun voiceChatEndRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<VoiceEndInfoModel>
        ) {
            // The close, stop, accept, refuse, heartbeat and confirmConnection calls all send this
            // same userId plus voiceChatId body and differ only in the path segment after
            // "/voicechat" and in the response type.
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/close${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(VoiceEndInfoModel::class.java)
        }

        fun voiceChatStopRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<Boolean>
        ) {
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/stop${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        fun voiceChatAcceptRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<VoiceInfoModel>
        ) {
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/accept${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(VoiceInfoModel::class.java)
        }

        fun voiceChatRefuseRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<Boolean>
        ) {
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/refuse${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        /**
         * The TuoRequest object is handed back to the caller after sendRequest has already been
         * called on it.
         */
        fun voiceChatHeartRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<VoiceHeartInfoModel>
        ): TuoRequest {
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            val request = TuoRequest()
            request
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/heartbeat${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(VoiceHeartInfoModel::class.java)
            // The builder calls are made on `request` itself, so this is the same object that was
            // just sent, not a new one.
            return request
        }

        /**
         * A GET despite the payment-sounding name: userId is sent as fromUserId and targetId as
         * toUserId in the query, so SUFFIX_OR is needed here. Like the heartbeat, it returns the
         * request that was already sent.
         */
        fun payForChatRequest(
            userId: Long,
            targetId: Long,
            callback: TuoRequest.RequestResult<PayForChatModel>
        ): TuoRequest {
            val request = TuoRequest()
            request
                .setBody(null)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.GET)
                .setVersion("v1.0")
                .setPathExtension("/chat/permission?fromUserId=$userId&toUserId=$targetId${SUFFIX_OR}")
                .setRequestResult(callback)
                .sendRequest(PayForChatModel::class.java)
            return request
        }

        fun confirmConnectionRequest(
            userId: Long,
            voiceChatId: Long,
            callback: TuoRequest.RequestResult<Boolean>
        ) {
            val map = mapOf(Pair("userId", userId), Pair("voiceChatId", voiceChatId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/voicechat/confirmConnection${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        /**
         * Body keys match voiceChatRequest (fromUserId, toUserId), while the other POST helpers
         * use userId.
         */
        fun autoMsgRequest(fromUserId: Long, toUserId: Long, callback: TuoRequest.RequestResult<Boolean>) {
            val map = mapOf(Pair("fromUserId", fromUserId), Pair("toUserId", toUserId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/chat/autoMsg${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        fun addToBlacklistRequest(userId: Long, toUserId: Long, callback: TuoRequest.RequestResult<Boolean>) {
            // The target user is sent under the key "blockUserId", not "toUserId", so renaming the
            // parameter does not change the wire format.
            val map = mapOf(Pair("userId", userId), Pair("blockUserId", toUserId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/user/relation/blacklist${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        /**
         * Uses the same path and body as addToBlacklistRequest; only the DELETE method tells the
         * server to remove the entry.
         */
        fun removeBlacklistRequest(userId: Long, toUserId: Long, callback: TuoRequest.RequestResult<Boolean>) {
            val map = mapOf(Pair("userId", userId), Pair("blockUserId", toUserId))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.DELETE)
                .setVersion("v1.0")
                .setPathExtension("/user/relation/blacklist${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        fun subscribeRequest(userId: Long, toUserId: Long, callback: TuoRequest.RequestResult<Boolean>) {
            // The target is sent as "followingUserId", and "source" is always the constant 1.
            val map = mapOf(Pair("userId", userId), Pair("followingUserId", toUserId), Pair("source", 1))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.POST)
                .setVersion("v1.0")
                .setPathExtension("/user/relation${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

        /**
         * Same body, including source 1, and same path as subscribeRequest; only the DELETE method
         * reverses the follow.
         */
        fun unSubscribeRequest(userId: Long, toUserId: Long, callback: TuoRequest.RequestResult<Boolean>) {
            val map = mapOf(Pair("userId", userId), Pair("followingUserId", toUserId), Pair("source", 1))

            TuoRequest()
                .setBody(map)
                .setHeader(null)
                .setMethod(TuoRequest.TuoRequestMethod.DELETE)
                .setVersion("v1.0")
                .setPathExtension("/user/relation${SUFFIX}")
                .setRequestResult(callback)
                .sendRequest(Boolean::class.java)
        }

    }
}
