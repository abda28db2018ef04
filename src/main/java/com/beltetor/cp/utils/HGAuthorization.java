/*
 * Builds the Authorization header value and records the first-install time. A logged-in user gets
 * a Bearer header built from the account's OAuth access token. Otherwise a Basic credential is
 * picked by the current environment.
 */
package com.beltetor.cp.utils;

import android.content.Context;

import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.thinutil.FPACache.FPACache;
import com.beltetor.finger.tt_env_manager.HGEnv;
import com.beltetor.finger.tt_env_manager.HGEnvManager;

/**
 * 描述:Authorization 统一辅助类
 */
public class HGAuthorization {

    //增加鉴权
    public static String authorization() {
        String token = "YOUR_DEBUG_BASIC_CREDENTIALS";

        // When logged in, a null in the oauth, access-token or token-type step returns an empty
        // string rather than falling back to Basic.
        if (AccountManager.getInstance().isLogin()) {
            if(AccountManager.getInstance().getOauth()==null)
                return "";
            if(AccountManager.getInstance().getOauth().getoAuth2AccessToken()==null)
                return "";
            if(AccountManager.getInstance().getOauth().getoAuth2AccessToken().getToken_type()==null)
                return "";
            return "Bearer " + AccountManager.getInstance().getOauth().getoAuth2AccessToken().getAccess_token();
        } else {
            // The Debug environment uses the local token; every other environment uses the release
            // credential.
            return "Basic " + (HGEnvManager.getManager().getEnv() == HGEnv.Debug ? token : "YOUR_RELEASE_BASIC_CREDENTIALS");
        }
    }

    public static String firstInstallTimestamp(Context context) {
        String timestamp = FPACache.get(context).getAsString("first-install");
        // The first call stores the current epoch milliseconds under first-install; later calls
        // return that stored string unchanged.
        if (timestamp == null) {
            timestamp = String.valueOf(System.currentTimeMillis());
            FPACache.get(context).put("first-install", timestamp);
        }
        return timestamp;
    }
}
