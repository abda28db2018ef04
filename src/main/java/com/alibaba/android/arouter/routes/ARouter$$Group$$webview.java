/*
 * Adds the "/webview/main" route to the given map, pointing at the webview activity under the
 * "webview" group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltetor.cp.webview.HGWebviewActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$webview implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The single declared extra, url, uses type code 8. The trailing -1 and Integer.MIN_VALUE are
    // the same as for every other route shown.
    atlas.put("/webview/main", RouteMeta.build(RouteType.ACTIVITY, HGWebviewActivity.class, "/webview/main", "webview", new HashMap<String, Integer>() {{put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
