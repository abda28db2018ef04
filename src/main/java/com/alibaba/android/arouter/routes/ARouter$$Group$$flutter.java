/*
 * Adds one activity route, "/flutter/basic", to the map passed into loadInto, under the "flutter"
 * group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltetor.cp.flutter.HUFlutterActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$flutter implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both declared extras, params and pageName, use type code 8. A null map, as for "/chat/fake",
    // declares none.
    atlas.put("/flutter/basic", RouteMeta.build(RouteType.ACTIVITY, HUFlutterActivity.class, "/flutter/basic", "flutter", new HashMap<String, Integer>() {{put("params", 8); put("pageName", 8); }}, -1, Integer.MIN_VALUE));
  }
}
