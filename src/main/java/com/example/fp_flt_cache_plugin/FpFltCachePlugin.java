/*
 * Serves a Flutter method channel with two groups of calls: a key-value store kept in ACache, and
 * reads and deletes of private IM conversations through the shared IM helper. Cache values are
 * wrapped in a {"value": ...} map and stored as JSON text, then unwrapped on read, so numbers,
 * lists and maps round-trip through a string-only store. Most replies are JSON strings carrying an
 * "error" flag; getTotalUnreadCount and removeConversation reply with the raw Integer or Boolean
 * instead. Conversation calls reply later, from IM callbacks, after onMethodCall has returned.
 */
package com.example.fp_flt_cache_plugin;

import android.os.Build;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.example.fp_flt_cache_plugin.model.ConversationListModel;
import com.beltetor.cp.hyim.im.HyIMHelper;
import com.beltetor.cp.hyim.model.HyConversation;
import com.beltetor.cp.hyim.model.HyError;
import com.beltetor.cp.hyim.model.callback.HyNormalCallback;
import com.beltetor.cp.hyim.model.message.BaseMessageContent;
import com.beltetor.cp.hyim.model.message.HyCustomMessageContent;
import com.beltetor.cp.hyim.model.message.ImageMessageContent;
import com.beltetor.cp.hyim.model.message.InfoNotifyMessageContent;
import com.beltetor.cp.hyim.model.message.TextMessageContent;
import com.beltetor.cp.hyim.model.message.VoiceMessageContent;
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FpFltCachePlugin implements MethodChannel.MethodCallHandler {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name must match the one the Dart side opens, or no call reaches this
        // handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "fp_flt_cache_plugin");
        channel.setMethodCallHandler(new FpFltCachePlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Exceptions thrown while dispatching become success replies with error true (see the
        // catch); exceptions inside IM callbacks that run after this method returns are not
        // covered by this try.
        try {
            if (call.method.equals("getPlatformVersion")) {
                result.success("Android " + Build.VERSION.RELEASE);
            } else if (call.method.equals("addDataToSystemCache")) {
                String key = call.argument("key");
                Object value = call.argument("value");

                // Wrapping the value lets any JSON-serialisable Dart value be stored. For example,
                // 42 is stored as {"value":42}, and getDataToSystemCache unwraps it back to 42.
                Map<String, Object> value_map = new HashMap<>();
                value_map.put("value", value);

                String json_str = JSON.toJSONString(value_map);

                // The cache is looked up from the application on every call rather than held in a
                // field.
                ACache aCache = ACache.get(AppHolder.getApplication());

                aCache.put(key, json_str);

                HashMap<String, Object> map = new HashMap<>();
                map.put("error", false);
                result.success(JSON.toJSONString(map));
            } else if (call.method.equals("getDataToSystemCache")) {
                String key = call.argument("key");

                ACache aCache = ACache.get(AppHolder.getApplication());

                // A key that was never stored, or was removed, gives null here, and the reply then
                // carries value null with error still false.
                String json_str = aCache.getAsString(key);

                Object value = null;

                if (json_str != null) {

                    // The cast assumes the stored text is a JSON object, which holds for every
                    // entry written by addDataToSystemCache.
                    Map<String, Object> json_map = (Map<String, Object>) JSON.parse(json_str);

                    value = json_map.get("value");
                }

                Map<String, Object> map = new HashMap<>();
                map.put("error", false);
                map.put("value", value);

                String json_map_str = JSON.toJSONString(map);

                result.success(json_map_str);

            } else if (call.method.equals("cleanDataToSystemCache")) {
                ACache aCache = ACache.get(AppHolder.getApplication());

                // This empties every entry in that cache, not only one key.
                aCache.clear();

                HashMap<String, Object> map = new HashMap<>();
                map.put("error", false);

                result.success(JSON.toJSONString(map));
            } else if (call.method.equals("removeDataToSystemCache")) {
                String key = call.argument("key");

                ACache aCache = ACache.get(AppHolder.getApplication());

                // The boolean from ACache.remove is passed back to Dart unchanged as "value".
                boolean value = aCache.remove(key);

                HashMap<String, Object> map = new HashMap<>();
                map.put("error", false);
                map.put("value", value);

                result.success(JSON.toJSONString(map));
            } else if (call.method.equals("isContainKeyDataToSystemCache")) {
                String key = call.argument("key");

                ACache aCache = ACache.get(AppHolder.getApplication());

                // Existence is tested by reading the whole entry as a string and checking it for
                // null.
                String json_str = aCache.getAsString(key);

                HashMap<String, Object> map = new HashMap<>();
                map.put("error", false);
                map.put("value", json_str != null);

                result.success(JSON.toJSONString(map));
            } else if (call.method.equals("getIMConversationList")) {

                // Only PRIVATE conversations are requested; the result arrives asynchronously and
                // each one is reduced to its last-message summary, target id, received time and
                // unread count.
                HyIMHelper.getInstance().getConversationListByPage(HyConversation.Type.PRIVATE, new HyNormalCallback<List<HyConversation>>() {
                    @Override
                    public void onSuccess(List<HyConversation> hyConversations) {
                        ConversationListModel model = new ConversationListModel();

                        if (hyConversations != null) {
                            List<ConversationListModel.Conversation> conversationList = new ArrayList<>(hyConversations.size());

                            for (HyConversation item : hyConversations) {
                                ConversationListModel.Conversation conversation = new ConversationListModel.Conversation();

                                BaseMessageContent messageContent = item.getLatestMessage();
                                // getMessage turns the latest message into display text, so Dart
                                // never sees the IM message objects.
                                conversation.setMsgContent(getMessage(messageContent));
                                conversation.setTargetId(item.getTargetId());
                                conversation.setReceivedTime(item.getReceivedTime());
                                conversation.setUnreadMessageCount(item.getUnreadMessageCount());

                                conversationList.add(conversation);
                            }
                            model.setConversationList(conversationList);
                        } else {
                            // A null list from the IM layer becomes an empty list, so Dart always
                            // gets a conversation list rather than a missing one.
                            model.setConversationList(new ArrayList<>());
                        }

                        // Serialisation failures are reported as a channel error with code "-1"
                        // instead of escaping the callback.
                        try {
                            String json = JSON.toJSONString(model);
                            result.success(json);
                        } catch (Exception e) {
                            result.error("-1", e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onError(@Nullable HyError error) {
                        result.error("" + error.getErrorCode(), error.getErrMsg(), error.toString());
                    }
                });
            } else if (call.method.equals("getIMConversation")) {
                // Without a targetId argument this branch makes no IM call.
                if (call.hasArgument("targetId")) {
                    String targetId = call.argument("targetId");

                    HyIMHelper.getInstance().getConversation(HyConversation.Type.PRIVATE, targetId, new HyNormalCallback<HyConversation>() {
                        @Override
                        public void onSuccess(HyConversation hyConversation) {
                            if (hyConversation != null) {
                                ConversationListModel.Conversation item = new ConversationListModel.Conversation();

                                BaseMessageContent messageContent = hyConversation.getLatestMessage();

                                item.setMsgContent(getMessage(messageContent));
                                item.setTargetId(hyConversation.getTargetId());
                                item.setReceivedTime(hyConversation.getReceivedTime());
                                item.setUnreadMessageCount(hyConversation.getUnreadMessageCount());

                                try {
                                    String json = JSON.toJSONString(item);
                                    result.success(json);
                                } catch (Exception e) {
                                    result.error("-1", e.getMessage(), null);
                                }
                            } else {
                                // A missing conversation is answered with an empty Conversation
                                // serialised to JSON, not with an error.
                                result.success(JSON.toJSONString(new ConversationListModel.Conversation()));
                            }
                        }

                        @Override
                        public void onError(@Nullable HyError error) {
                            result.error("" + error.getErrorCode(), error.getErrMsg(), error.toString());
                        }
                    });
                }
            } else if (call.method.equals("getTotalUnreadCount")) {
                HyIMHelper.getInstance().getTotalUnreadCount(new HyNormalCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // The count is sent as a plain Integer, not wrapped in a JSON string like
                        // the cache replies.
                        result.success(integer);
                    }

                    @Override
                    public void onError(@org.jetbrains.annotations.Nullable HyError error) {
                        result.error("" + error.getErrorCode(), error.getErrMsg(), error.toString());
                    }
                });
            } else if (call.method.equals("removeConversation")) {
                if (call.hasArgument("targetId")) {
                    String targetId = call.argument("targetId");

                    HyIMHelper.getInstance().removeConversation(HyConversation.Type.PRIVATE, targetId, new HyNormalCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // The Boolean from the IM layer is passed straight through as the
                            // reply.
                            result.success(aBoolean);
                        }

                        @Override
                        public void onError(@Nullable HyError error) {
                            result.error("" + error.getErrorCode(), error.getErrMsg(), error.toString());
                        }
                    });
                }
            } else {
                // Unknown method names get Flutter's standard not-implemented reply.
                result.notImplemented();
            }
        } catch (Exception e) {
            // The exception is logged, then turned into a success reply whose JSON has error true
            // and the exception's localized message under "msg".
            e.printStackTrace();

            HashMap<String, Object> map = new HashMap<>();
            map.put("error", true);
            map.put("msg", e.getLocalizedMessage());

            result.success(JSON.toJSONString(map));
        }
    }

    /**
     * Checks content types in order and returns a fixed bracketed label for custom, voice, image
     * and info-notify messages, or the text of a text message; null falls through every instanceof
     * test to the final fallback label.
     */
    private String getMessage(BaseMessageContent messageContent) {
        String content;
        if (messageContent instanceof HyCustomMessageContent) {
            content = "[自定义消息]";
        } else if (messageContent instanceof VoiceMessageContent) {
            content = "[语音]";
        } else if (messageContent instanceof ImageMessageContent) {
            content = "[图片]";
        } else if (messageContent instanceof InfoNotifyMessageContent) {
            content = "[小灰消息]";
        } else if (messageContent instanceof TextMessageContent) {
            // Only text messages expose their actual content; every other known type is summarised
            // by a label.
            content = ((TextMessageContent) messageContent).getContent();
        } else {
            // Any type not listed above, and a null latest message, give this fallback.
            content = "未知消息";
        }

        return content;
    }
}
