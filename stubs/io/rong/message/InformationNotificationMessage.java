// Stand-in for RongCloud's IM SDK (not served): a grey notice in a conversation.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Notice content as JSON of message and extra only; RongCloud's also carries the sender's user
 * info.
 */
@MessageTag("RC:InfoNtf")
public class InformationNotificationMessage extends MessageContent {
    private final String message;
    private final String extra;

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = MediaMessageContent.json(data);
        message = json.optString("message", null);
        extra = json.optString("extra", null);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("message", message).put("extra", extra).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
