package com.cylarel.tuoglobalnotificationcenter.eventMode;

import java.util.Map;

/**
 * Returning null from onEventName subscribes the mode to every event name.
 */
public interface TTuoEventMode {

    /**
     * 观察者收到的事件
     *
     * @param eventName 发出的事件名
     * @param info 负载数据
     * @param code 错误代码
     */
    public void onEvent(String eventName, Map<String, Object> info,int code);

    /**
     * 观察的事件名
     *
     * @return
     */
    public String[] onEventName();

}
