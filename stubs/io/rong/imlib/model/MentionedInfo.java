// Stand-in for RongCloud's IM SDK (not served): the @-mention of a message content, as its JSON.
package io.rong.imlib.model;

import org.json.JSONObject;

public class MentionedInfo {
    final JSONObject json;

    MentionedInfo(JSONObject json) {
        this.json = json;
    }
}
