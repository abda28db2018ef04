package com.cylarel.ttrouter.service;

/**
 * Set through TRouter.setService. The returned URL replaces the original before routing.
 */
public interface ITRouterDegradeService {
    /**
     * 配置降级策略
     * 每次跳转前调用当前方法
     * @param url
     * @return 重定向的字符串
     */
    String degradeUrl(String url);
}
