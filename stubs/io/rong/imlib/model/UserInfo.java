// Stand-in for RongCloud's IM SDK (not served): the sender's profile a message content may carry.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;
    private final Uri portraitUri;
    private final String extra;

    public UserInfo(String userId, String name, Uri portraitUri, String extra) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.extra = extra;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public String getExtra() {
        return extra;
    }
}
