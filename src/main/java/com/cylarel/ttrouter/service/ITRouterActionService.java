/*
 * Provider that TRouter.executeService finds by URL path and then runs with a map.
 */
package com.cylarel.ttrouter.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface ITRouterActionService extends IProvider {
    boolean executeAction(Map dic, ITRouterServiceCallback callback);
}
