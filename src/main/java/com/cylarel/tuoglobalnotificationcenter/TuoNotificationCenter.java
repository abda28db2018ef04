/*
 * Connects EventBus to a list of registered observers. init registers the singleton with the
 * default EventBus once and creates the observer list; postEvent sends a TuoGlobalEvent through
 * EventBus, and globalEvent receives it on the main thread and passes name, user info and code to
 * each matching observer. Observers are added with registerMode and removed with removeMode, and
 * both need init to have run first, because the list is created there.
 */
package com.cylarel.tuoglobalnotificationcenter;

import com.cylarel.tuoglobalnotificationcenter.eventMode.TTuoEventMode;
import com.cylarel.tuoglobalnotificationcenter.events.TuoGlobalEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TuoNotificationCenter {
    private static final TuoNotificationCenter center = new TuoNotificationCenter();

    private static boolean HAS_INIT = false;

    /**
     * Held for callers through the getter and setter; event dispatch in globalEvent does not read
     * it.
     */
    private TTuoEventMode appMode;

    public TTuoEventMode getAppMode() {
        return appMode;
    }

    public void setAppMode(TTuoEventMode appMode) {
        this.appMode = appMode;
    }

    private ArrayList<TTuoEventMode> eventModes;

    private TuoNotificationCenter() {
    }


    public static TuoNotificationCenter getInstance() {
        return center;
    }

    /**
     * 外部调用的初始化方法
     */
    public static void init() {
        // HAS_INIT is set only in initEvent, after EventBus registration succeeds.
        if (HAS_INIT) { //若已经初始化过一次，则直接返回
            return;
        }
        TuoNotificationCenter.getInstance().initEvent();
    }

    /**
     * 初始化
     */
    private void initEvent() {
        EventBus.getDefault().register(this);
        eventModes = new ArrayList<TTuoEventMode>();
        HAS_INIT = true;
    }


    /**
     * 消息响应
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void globalEvent(TuoGlobalEvent event) {
        //eventModes 是已经注册的eventMode
        for (TTuoEventMode eventMode : eventModes) {

            // An observer that returns null for its names receives every event. Otherwise it is
            // called once for each listed name that equals the event name, so a name listed twice
            // calls onEvent twice.
            if (eventMode.onEventName() == null) {//如果eventMode 的监听消息为空时，调用响应
                eventMode.onEvent(event.getNotificationName(),event.getUserInfo(),event.getCode());
            } else {
                String[] monitorNames = eventMode.onEventName();
                for (String monitorEvent : monitorNames) {
                    //如果和发送消息名一致 则调用响应通知
                    if (monitorEvent.equals(event.getNotificationName())) {
                        eventMode.onEvent(event.getNotificationName(),event.getUserInfo(),event.getCode());
                    }
                }
            }
        }
    }


    /**
     * 发送消息事件的方法
     *
     * @param event
     */
    public void postEvent(TuoGlobalEvent event) {
        if (event == null) {
            return;
        }
        // Events without a name are dropped here, so globalEvent can compare names with equals
        // without a null check on the event side.
        if (event.getNotificationName() == null) {
            return;
        }
        EventBus.getDefault().post(event);
    }


    /**
     * 注册一个mode
     *
     * @param mode
     */
    public static void registerMode(TTuoEventMode mode) {
        if (mode == null) {
            return;
        }
        // The same mode may be added more than once, and it is then called once per registration
        // for each matching event.
        TuoNotificationCenter.getInstance().eventModes.add(mode);
    }

    public static void removeMode(TTuoEventMode mode) {
        if (mode == null) {
            return;
        }
        if (TuoNotificationCenter.getInstance().eventModes.contains(mode)) {
            // Removes only one registration of the mode.
            TuoNotificationCenter.getInstance().eventModes.remove(mode);
        }
    }

}
