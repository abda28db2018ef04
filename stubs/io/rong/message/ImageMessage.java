// Stand-in for RongCloud's IM SDK (not served): an image message.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * This stub has no setFull, unlike RongCloud's ImageMessage, so full is always false.
 */
@MessageTag("RC:ImgMsg")
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    private ImageMessage(Uri thumUri, Uri localUri) {
        super(localUri);
        this.thumUri = thumUri;
    }

    public ImageMessage(byte[] data) {
        super(json(data));
        JSONObject json = json(data);
        full = json.optBoolean("full");
        // RongCloud sends the thumbnail itself as base64; here only the sender's thumbnail URI
        // string travels.
        String thumb = json.optString("thumUri", null);
        thumUri = thumb == null ? null : Uri.parse(thumb);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public boolean isFull() {
        return full;
    }

    /** no thumbnail is made, so there is no base64 of it */
    public String getBase64() {
        return null;
    }

    @Override
    public byte[] encode() {
        try {
            return toJson().put("full", full).put("thumUri", thumUri == null ? null : thumUri.toString())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
