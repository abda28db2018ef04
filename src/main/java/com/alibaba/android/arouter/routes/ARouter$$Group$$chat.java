/*
 * Registers three activity routes under the "chat" group. loadInto adds each one to the caller's
 * map, keyed by its path, with a RouteMeta that names the activity class and the typed extras it
 * declares.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltetor.cp.chat.FakeActivity;
import com.beltetor.cp.chat.ui.chat.ChatActivity;
import com.beltetor.cp.chat.ui.live.LiveActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$chat implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/chat/fake", RouteMeta.build(RouteType.ACTIVITY, FakeActivity.class, "/chat/fake", "chat", null, -1, Integer.MIN_VALUE));
    // The live screen declares one extra, TYPE, with type code 9. The room screen below declares
    // two extras, both with code 8.
    atlas.put("/chat/live", RouteMeta.build(RouteType.ACTIVITY, LiveActivity.class, "/chat/live", "chat", new HashMap<String, Integer>() {{put("TYPE", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/chat/room", RouteMeta.build(RouteType.ACTIVITY, ChatActivity.class, "/chat/room", "chat", new HashMap<String, Integer>() {{put("skillName", 8); put("chatUserId", 8); }}, -1, Integer.MIN_VALUE));
  }
}
