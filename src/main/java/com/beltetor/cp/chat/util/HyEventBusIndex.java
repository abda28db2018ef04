/*
 * This is a precomputed EventBus subscriber index. A static map from each subscriber class to its
 * subscriber methods is filled once when the class loads. When the index is added to the EventBus
 * builder, EventBus looks up handlers here instead of scanning with reflection.
 */
package com.beltetor.cp.chat.util;

import com.beltetor.cp.chat.data.event.EmojiSelectedEvent;
import com.beltetor.cp.chat.data.event.HyOnMsgReceivedEvent;
import com.beltetor.cp.chat.data.event.HySendStatusEvent;
import com.beltetor.cp.chat.data.event.LiveEvent;
import com.beltetor.cp.chat.data.event.LiveUserInfoEvent;
import com.beltetor.cp.chat.data.event.OnItemClickEvent;
import com.beltetor.cp.chat.data.event.OnStatusViewClickEvent;
import com.beltetor.cp.chat.data.event.VoiceMsgEvent;
import com.beltetor.cp.chat.ui.chat.ChatActivity;
import com.beltetor.cp.chat.ui.live.LiveActivity;
import com.beltetor.cp.chat.ui.live.fragment.CallReceiverFragment;
import com.beltetor.cp.chat.ui.live.fragment.CallSenderFragment;
import com.beltetor.cp.chat.ui.live.fragment.DialFragment;
import com.beltetor.cp.chat.widget.ChatInputView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class HyEventBusIndex implements SubscriberInfoIndex {
    /**
     * The map is keyed by exact class, so a subclass with no entry of its own gets null from the
     * lookup.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // Each method is matched by its name string, its event type and its thread mode. Renaming
        // a subscriber method without updating this string breaks the lookup. MAIN delivers events
        // on the Android main thread. The true flag asks EventBus to also check superclasses of
        // the subscriber.
        putIndex(new SimpleSubscriberInfo(LiveActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLiveEvent", LiveEvent.class, ThreadMode.MAIN),
        }));

        // Each of the three call fragments needs its own entry for onRefresh, because lookup goes
        // by exact class.
        putIndex(new SimpleSubscriberInfo(CallReceiverFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRefresh", LiveUserInfoEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ChatInputView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEmojiSelected", EmojiSelectedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ChatActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSendTypingEvent", HySendStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onVoiceMsgReceived", VoiceMsgEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageReceived", HyOnMsgReceivedEvent.class, ThreadMode.MAIN, 100, false),
                new SubscriberMethodInfo("onItemClickEvent", OnItemClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onStatusViewClickEvent", OnStatusViewClickEvent.class, ThreadMode.MAIN),

        }));

        putIndex(new SimpleSubscriberInfo(CallSenderFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRefresh", LiveUserInfoEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DialFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRefresh", LiveUserInfoEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // If two entries name the same class, the later one replaces the earlier one.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // When a class has no entry, this returns null, and EventBus then finds that class's
        // subscriber methods by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
