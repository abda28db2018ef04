package com.beltetor.cp.hyim.model.message

/**
 * 仅用于app-app之间聊天的自定义消息类型通用字段
 */
data class HyCustomMessageContent(
    /**
     * 1邀请<br />2接受<br />
     * 3拒绝<br />
     * 4取消<br />
     * 5计时变更<br />
     * 6主动断开<br />
     *
     * 11握手<br />
     * 12握手回执<br />
     * 13断开连接<br />
     * 14断开连接回执<br />
     */
    var messageType: Int? = null,
    /**
     * 为1的时候才会出现在房间里消息区，为0不出现在房间里消息区
     */
    var visibility:Int? = null,
    var fromUserStreamId: String? = null,
    var toUserStreamId: String? = null,
    var fromUserNick: String? = null,
    var fromUserAvatar: String? = null,
    var fromUserId: Long? = null,
    var streamRoomId: String? = null,
    var voiceChatId: Int? = null,
    var voiceChatRoomId: String? = null,
    var voiceUnitPrice: Int? = null,
    var voiceChatCloseType: Int? = null
):BaseMessageContent()
