// Stand-in for RongCloud's IM SDK (not served): a message with a media file. There is no upload
// server: the media URL a receiver gets is the sender's local file URI.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String extra;
    private String name;

    MediaMessageContent(Uri localPath) {
        this.localPath = localPath;
        this.name = localPath == null ? null : localPath.getLastPathSegment();
    }

    /** rebuilds what a sender's encode() wrote; the receiver has no local copy yet */
    MediaMessageContent(JSONObject json) {
        String url = json.optString("remoteUrl", null);
        mediaUrl = url == null ? null : Uri.parse(url);
        extra = json.optString("extra", null);
        name = json.optString("name", null);
    }

    static JSONObject json(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    JSONObject toJson() throws JSONException {
        Uri remote = mediaUrl != null ? mediaUrl : localPath;
        return new JSONObject().put("remoteUrl", remote == null ? null : remote.toString()).put("extra", extra).put("name", name);
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getName() {
        return name;
    }
}
