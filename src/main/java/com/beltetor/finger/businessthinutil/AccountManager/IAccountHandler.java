package com.beltetor.finger.businessthinutil.AccountManager;

import java.util.HashMap;

/**
 * @Description 账户处理接口，有需要对登录持久化存储进行额外一些操作，请把操作加入实现类
 */
public interface IAccountHandler {

    /**
     * 用户登录前操作接口
     */
    void onUserBeforeLogin();

    /**
     * 用户登录接口
     * @param userId 用户id
     */
    void onUserLoginSuccess(long userId);

    /**
     * 刷新用户信息
     * @param userInfo 用户信息
     */
    void onUserRefreshUserInfo(HashMap userInfo);

    /**
     * 用户登出前操作接口
     * @param userId 用户id
     */
    void onUserBeforeLoginOut(long userId);

    /**
     * 用户登出
     */
    void onUserLoginOut();
}
