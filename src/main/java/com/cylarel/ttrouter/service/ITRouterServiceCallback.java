/*
 * Gives an action service's result map back to the caller of TRouter.executeService.
 */
package com.cylarel.ttrouter.service;

import java.util.Map;

public interface ITRouterServiceCallback {
    //返回值是是否需要继续处理
    boolean executeServiceCallback(Map dic);
}
