/*
 * Custom chat message content tagged "CustomMsg" that carries an integer business type, a
 * visibility code and a JSONObject of extra values; the nested classes list the keys and codes.
 * encode writes optional user and mentioned info plus a "content" field that holds type,
 * visibility and extras as a JSON string, and the byte[] constructor reads that layout back.
 * writeToParcel and the Parcel constructor carry only type, visibility and the extras text, in
 * that order. Errors at any step are logged, and the fields not yet read keep their defaults.
 */
package com.beltetor.cp.hyim.model.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云自定义消息
 */
@MessageTag(value = "CustomMsg")
public class HyCustomMessage extends MessageContent {

    public static final String TAG = "customMessage";

    /**
     * Not checked against MessageType; when the decoded content lacks it, it becomes 0, a code no
     * MessageType constant uses.
     */
    private int messageType;//具体业务类型

    /**
     * When the decoded content lacks it, it becomes 0, which is Visibility.ALL.
     */
    private int visibility;//可见度(可见性)

    /**
     * Extra values keyed by ValueKey; may stay null, and then getValue returns null.
     */
    private JSONObject jsonObject;//动态值

    /**
     * Key names for the extras read through getValue.
     */
    public static class ValueKey {
        public static final String VOICE_CHAT_ID = "voiceChatId";//语音聊天的id值
        public static final String VOICE_CHAT_STREAM_ROOM_ID = "voiceChatStreamRoomId";//语音聊天的房间id值
        public static final String VOICE_CHAT_CLOSE_TYPE = "voiceChatCloseType";//语音聊天的关闭类型
        public static final String VOICE_CHAT_ROOM_ID = "voiceChatRoomId";
        public static final String FROM_USER_STREAM_ID = "fromUserStreamId";
        public static final String FROM_USER_ID = "fromUserId";
        public static final String FROM_USER_NICK = "fromUserNick";
        public static final String FROM_USER_AVATAR = "fromUserAvatar";
        public static final String TO_USER_STREAM_ID = "toUserStreamId";
        public static final String VOICE_UNIT_PRICE = "voiceUnitPrice";
        public static final String VOICE_CHAT_EARN = "voiceChatEarn";//语音聊天的收益
    }

    /**
     * Boxed Integer codes; passing one to setMessageType unboxes it to the int field.
     */
    public static class MessageType {
        public static final Integer SEND_VOICE_CHAT = 1;//请求语音聊天
        public static final Integer CLOSE_VOICE_CHAT = 2;//关闭语音聊天
        public static final Integer RECEIVE_VOICE_CHAT = 3;//收到语音聊天
        public static final Integer CONFIRM_CONNECTION_VOICE_CHAT = 4;//确认连接语音聊天
        public static final Integer REFUSE_VOICE_CHAT = 6;//拒绝语音聊天
        public static final Integer STOP_VOICE_CHAT = 7;//结束语音聊天
    }

    public static class Visibility {
        public static final Integer ALL = 0;//全部可见
        public static final Integer FROM_USER = 1;//发送方可见
        public static final Integer TO_USER = 2;//接收方可见
        public static final Integer ALL_NOT = 3;//全部不可见
    }

    public static class CloseType {
        public static final Integer USER_CLOSE = 0;//用户自己关闭
        public static final Integer NOT_BALANCE_ENOUGH = 1;//钱不够导致的
        public static final Integer HEARTBEAT_TASK_CLOSE = 2;//心跳任务关闭
    }

    public static HyCustomMessage obtain() {
        return new HyCustomMessage();
    }

    public HyCustomMessage() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them: type, visibility, extras text.
     */
    public HyCustomMessage(Parcel in) {
        messageType = in.readInt();
        visibility = in.readInt();
        // a null jsonObject is written as a null string
        String json = in.readString();
        if (json == null) {
            Log.e(TAG, "JSONObject is null ");
            return;
        }
        try {
            jsonObject =new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not valid JSON also leaves jsonObject null.
            Log.e(TAG, "JSONObject is null ");
        }

    }

    public HyCustomMessage(byte[] data) {
        // Null data leaves every field at its default.
        if (data == null) {
            Log.e(TAG, "data is null ");
            return;
        }

        String jsonStr = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            jsonStr = new String(data, "UTF-8");// 将 byte 数组转换成指定格式的字符串
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }

        if (jsonStr == null) {
            Log.e(TAG, "jsonStr is null ");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("user")) {
                JSONObject userJsonObject = jsonObject.getJSONObject("user");
                // User and mentioned info are read before content, so a bad content value still
                // keeps them.
                setUserInfo(parseJsonToUserInfo(userJsonObject));
            }
            if (jsonObject.has("mentionedInfo")) {
                JSONObject mentionedInfoObject = jsonObject.getJSONObject("mentionedInfo");
                setMentionedInfo(parseJsonToMentionInfo(mentionedInfoObject));
            }
            if (jsonObject.has("content")) {
                // Content is stored as a JSON string, not a nested object, matching encode, so it
                // must be parsed a second time.
                String jsonContent = jsonObject.optString("content");
                JSONObject contentJsonObject = new JSONObject(jsonContent);
                messageType = contentJsonObject.optInt("messageType");
                visibility = contentJsonObject.optInt("visibility");
                // encode writes no "jsonObject" key when the extras are null, so a round trip
                // keeps them null.
                if (contentJsonObject.has("jsonObject")) {
                    this.jsonObject = contentJsonObject.getJSONObject("jsonObject");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // This local shadows the field; the extras are reached through this.jsonObject.
        JSONObject jsonObject = new JSONObject();
        try {
            if (getJSONUserInfo() != null)
                jsonObject.putOpt("user", getJSONUserInfo());
            if (getJsonMentionInfo() != null)
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());
            JSONObject contentJsonObject = new JSONObject();
            // putOpt skips a null value, so a message without extras has no "jsonObject" key.
            contentJsonObject.putOpt("jsonObject", this.jsonObject);
            contentJsonObject.put("messageType", this.messageType);
            contentJsonObject.put("visibility", this.visibility);
            // Stored as a string, which the byte[] constructor reads with optString and parses
            // again.
            jsonObject.put("content", contentJsonObject.toString());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }

        // Reached only when UTF-8 encoding fails; after a JSONException above, the partly filled
        // JSON is still encoded and returned.
        return null;
    }

    /**
     * Rebuilds messages through the Parcel constructor.
     */
    public static Parcelable.Creator<HyCustomMessage> CREATOR = new Creator<HyCustomMessage>() {

        @Override
        public HyCustomMessage createFromParcel(Parcel source) {
            return new HyCustomMessage(source);
        }

        @Override
        public HyCustomMessage[] newArray(int size) {
            return new HyCustomMessage[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor's reads.
        dest.writeInt(messageType);
        dest.writeInt(visibility);
        dest.writeString(jsonObject == null ? null : jsonObject.toString());
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * The cast is unchecked, so a mismatched T only fails with ClassCastException where the caller
     * uses the result, for example when an Integer value is assigned to a String.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        // Returns null for an unknown key, or when there are no extra values.
        return jsonObject == null ? null : (T) jsonObject.opt(key);
    }

}
