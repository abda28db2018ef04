/*
 * Carries a notification name, a user-info map and a code from TuoNotificationCenter.postEvent to
 * each observer's onEvent. postEvent drops any event whose name is null; the map and code are
 * passed on unchecked.
 */
package com.cylarel.tuoglobalnotificationcenter.events;

import java.util.Map;

public class TuoGlobalEvent {
    private String notificationName;
    private Map userInfo;

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public Map getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Stores the given references as they are; callers can still change userInfo after posting.
     */
    public TuoGlobalEvent(String notificationName, Map userInfo,int code) {
        this.notificationName = notificationName;
        this.userInfo = userInfo;
        this.code = code;
    }
}
