// Stand-in for RongCloud's IM SDK (not served): the base of every message content. A content
// travels as the bytes of encode() and is rebuilt on the receiving side with its byte[] constructor.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    /**
     * Always false in this stub, while the SDK's content can be marked to destruct after reading,
     * with a destruct time.
     */
    public boolean isDestruct() {
        return false;
    }

    public long getDestructTime() {
        return 0;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id", null), json.optString("name", null),
                portrait == null ? null : Uri.parse(portrait), json.optString("extra", null));
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        return new MentionedInfo(json);
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null) return null;
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId()).put("name", userInfo.getName()).put("extra", userInfo.getExtra());
            if (userInfo.getPortraitUri() != null) json.put("portrait", userInfo.getPortraitUri().toString());
        } catch (org.json.JSONException e) {
            return null;
        }
        return json;
    }

    public JSONObject getJsonMentionInfo() {
        return mentionedInfo == null ? null : mentionedInfo.json;
    }
}
