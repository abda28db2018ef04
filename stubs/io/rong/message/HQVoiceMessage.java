// Stand-in for RongCloud's IM SDK (not served): a voice message sent as a media file.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Voice content as JSON of its media fields and duration; unlike RongCloud's, no sender user info
 * is carried.
 */
@MessageTag("RC:HQVCMsg")
public class HQVoiceMessage extends MediaMessageContent {
    private final int duration;

    private HQVoiceMessage(Uri localUri, int duration) {
        super(localUri);
        this.duration = duration;
    }

    public HQVoiceMessage(byte[] data) {
        super(json(data));
        duration = json(data).optInt("duration");
    }

    public static HQVoiceMessage obtain(Uri localUri, int duration) {
        return new HQVoiceMessage(localUri, duration);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        try {
            return toJson().put("duration", duration).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
