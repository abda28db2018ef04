/*
 * Keeps the signed-in account in a lazily built singleton: OAuth tokens, the user profile and a
 * free-form user info map are cached in memory and mirrored as fastjson strings in PrefUtils, so
 * the getters reload them after a restart. Login, logout and info updates are broadcast to every
 * registered IAccountHandler through the same callback methods this class implements.
 * refreshTokenWhenInvalid401 swaps an expired access token for a new one: it clears the stored
 * login, posts the refresh token to /oauth/token and, on a parsable reply, stores it through
 * initOauth before reporting to the caller.
 */
package com.beltetor.finger.businessthinutil.AccountManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.beltetor.finger.businessthinutil.PrefUtils.PrefUtils;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;
import com.beltetor.finger.thinutil.StringUtils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 账户操作管理类
 */
public class AccountManager implements IAccountHandler {

    /**
     * Guards against overlapping refreshes; it is set before the request is sent and cleared on
     * every exit path, including inside the response callback.
     */
    private boolean inProcess = false;

    /**
     * Internal callback from refreshToken: a success flag plus the reply serialized back to JSON,
     * or null on failure.
     */
    private interface RequestResult{
       void result(boolean isSuccess,String json);
    }

    public void refreshTokenWhenInvalid401(String requestPath,final RefreshTokenResult refreshTokenResult) {
        //每次刷新请求时，都先判断是否正在刷新中
        if (inProcess) {
            // A call made while a refresh is pending returns without invoking its callback.
            return;
        }
        inProcess = true;
        //如果关联的接口没有任何的参考价值。舍去。
        if(requestPath.equals("/oauth/token")){
            // A failure of the token endpoint itself does not start another refresh, and the
            // caller gets no result.
            inProcess = false;
            return;
        }
        //准备刷新。
        if(getInstance().getOauth() == null ||
                getInstance().getOauth().getoAuth2AccessToken() == null ||
                getInstance().getOauth().getoAuth2AccessToken().getRefresh_token() == null){
            // With no stored refresh token there is nothing to exchange, so the caller is told
            // false at once.
            inProcess = false;
            refreshTokenResult.result(false);
            return;
        }else{
            refreshToken(new RequestResult() {
                @Override
                public void result(boolean isSuccess, String json) {
                    inProcess = false;
                    // json is null only when isSuccess is false, so the short-circuit means
                    // isEmpty runs only on a real reply.
                    if(!isSuccess || json.isEmpty()){
                        refreshTokenResult.result(false);
                        return;
                    }else{
                        try{
                            OAuthUserResponse response = JSONObject.parseObject(json, OAuthUserResponse.class);
                            // initOauth persists the new tokens and fires the before-login and
                            // login-success events.
                            AccountManager.getInstance().initOauth(response);
                            refreshTokenResult.result(true);
                        }catch (Exception e){
                            refreshTokenResult.result(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds the refresh form from the stored refresh token plus any extra fields from the
     * registered IAccountManagerHandler, which can overwrite the defaults because putAll runs
     * last.
     */
    private void refreshToken(final RequestResult resultHandler) {
        // Read before removeOauth below, which discards it.
        final String refresh_token = getInstance().getOauth().getoAuth2AccessToken().getRefresh_token();
        //transmit data
        HashMap<String, Object> data = new HashMap<>();
        data.put("grant_type", "refresh_token");
        data.put("refresh_token", refresh_token);
        if (handler != null) {
            Map extendParams = handler.refreshExtendParams();
            if (extendParams != null) {
                data.putAll(extendParams);
            }
        }
        // Clearing the login before the request fires the before-logout and logout events and sets
        // the user id to 0, so isLogin is false until a reply is stored.
        getInstance().removeOauth();
        TuoRequest request = new TuoRequest();
        TuoRequest.RequestResult callback = new TuoRequest.RequestResult() {
            @Override
            public void onResponse(Object response) {
                String json = null;
                try{
                   // The reply is typed as Object, so it is serialized back to JSON here and
                   // parsed as OAuthUserResponse by the caller.
                   json = JSON.toJSONString(response);
                    resultHandler.result(true,json);
                }catch (Exception e){
                    resultHandler.result(false,null);
                }
            }

            @Override
            public void onFailure(TuoThrowable error) {
                resultHandler.result(false,null);
            }
        };
        request.setBody(data)//请求数据
                .setHeader(null)//请求头
                .setMethod(TuoRequest.TuoRequestMethod.POST)//请求方法类型
                .setVersion("v1.0")//请求版本
                .setPathExtension("/oauth/token")//请求url扩展
                .setRequestResult(callback)
                .sendRequest(Object.class);
    }


    public static final String OAUTH_USER_RESPONSE_HGFM = "oauth_user_response_hgfm";
    public static final String USER_PROFILE_RESPONSE_HGFM = "user_profile_response_hgfm";
    public static final String IM_TOKEN = "IM_TOKEN";
    private OAuthUserResponse oAuthUserResponse;
    private UserProfileResponse userProfileResponse;
    /**
     * Free-form user info map, cached and stored under its own preference key.
     */
    private HashMap loginUserInfo;
    /**
     * 0 means no user; getUserId reloads it from storage whenever it is 0.
     */
    private long userId;

    private AccountManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, on first access to the holder
     * class.
     */
    private static class LazyHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return AccountManager.LazyHolder.INSTANCE;
    }

    private IAccountManagerHandler handler;

    //注册一此接口
    public static void updateAccountManagerHandler(IAccountManagerHandler handler) {
        getInstance().handler = handler;
    }

    /**
     * A non-zero user id, taken from memory or from the stored OAuth response, means signed in.
     */
    public boolean isLogin() {
        return getUserId() != 0;
    }

    public boolean setUserProfile(UserProfileResponse response) {
        if (response != null) {
            try {
                userProfileResponse = response;
                PrefUtils.setString(USER_PROFILE_RESPONSE_HGFM, JSON.toJSONString(response));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Rejected when nobody is signed in or the map is null; handlers are notified before the map
     * is written to storage.
     */
    public boolean setUserDynamicProfile(HashMap loginUserInfo) {
        //为登录不能添加新的动态属性。
        if (getUserId() == 0 || loginUserInfo == null)
            return false;
        try {
            this.loginUserInfo = loginUserInfo;
            onUserRefreshUserInfo(this.loginUserInfo);
            PrefUtils.setString("login_user_info", JSON.toJSONString(loginUserInfo));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On first use rebuilds the map from the stored JSON key by key, logging and skipping a key
     * that fails to copy. That first call returns null if no OAuth response is held in memory.
     */
    public HashMap userDynamicProfile() {
        if (loginUserInfo == null) {
            loginUserInfo = new HashMap();
            String json = PrefUtils.getString("login_user_info", "");
            if (StringUtils.isNotEmpty(json)) {
                JSONObject jsonObject = JSON.parseObject(json);
                for (Object key : jsonObject.keySet()) {
                    try {
                        loginUserInfo.put(key, jsonObject.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (oAuthUserResponse == null) {
                return null;
            }
        }
        return loginUserInfo;
    }

    /**
     * Lazily loads the profile from storage; if no OAuth response is held in memory at that point
     * it hands back a fresh empty profile instead of null.
     */
    public UserProfileResponse getUserProfile() {
        if (userProfileResponse == null) {
            String json = PrefUtils.getString(USER_PROFILE_RESPONSE_HGFM, "");
            if (StringUtils.isNotEmpty(json)) {
                userProfileResponse = JSON.parseObject(json, new TypeReference<UserProfileResponse>() {
                });
            }
            if (oAuthUserResponse == null) {
                return new UserProfileResponse();
            }
        }
        return userProfileResponse;
    }

    /**
     * Never returns null: with nothing stored it hands back a new empty object that is not cached,
     * so each call rereads the preference. A successful load also sets userId.
     */
    public OAuthUserResponse getOauth() {
        if( this.oAuthUserResponse == null ){
            String json = PrefUtils.getString(OAUTH_USER_RESPONSE_HGFM, "");
            if( StringUtils.isNotEmpty(json)){
                this.oAuthUserResponse = JSON.parseObject(json, new TypeReference<OAuthUserResponse>(){});
            }
            if( this.oAuthUserResponse == null ){
                return new OAuthUserResponse();
            }else{
                this.userId = this.oAuthUserResponse.getUserId();
            }
        }
        return this.oAuthUserResponse;
    }

    /**
     * onUserBeforeLogin fires even when the argument is null. The JSON is written before the
     * fields change, so a serialization failure leaves the in-memory login untouched.
     */
    public boolean initOauth(OAuthUserResponse oAuthUserResponse) {
        onUserBeforeLogin();
        if (oAuthUserResponse != null) {
            try {
                PrefUtils.setString(OAUTH_USER_RESPONSE_HGFM, JSON.toJSONString(oAuthUserResponse));
                this.oAuthUserResponse = oAuthUserResponse;
                this.userId = this.oAuthUserResponse.getUserId();
                onUserLoginSuccess(this.userId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void removeOauth() {
        onUserBeforeLoginOut(userId);
        PrefUtils.removeKey(OAUTH_USER_RESPONSE_HGFM);
        oAuthUserResponse = null;
        userId = 0;
        onUserLoginOut();
    }

    /**
     * Clears storage and memory without notifying handlers; the user info map is left in place.
     */
    public boolean removeUserCache() {
        try {
            PrefUtils.removeKey(OAUTH_USER_RESPONSE_HGFM);
            PrefUtils.removeKey(USER_PROFILE_RESPONSE_HGFM);
            removeIMToken();
            userProfileResponse = null;
            oAuthUserResponse = null;
            userId = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveIMToken(String token) {
        PrefUtils.setString(IM_TOKEN, token);
    }

    public String getIMToken() {
        return PrefUtils.getString(IM_TOKEN, null);
    }

    public void removeIMToken() {
        PrefUtils.removeKey(IM_TOKEN);
    }

    public String getAccessToken() {
        return getOauth() != null && getOauth().getoAuth2AccessToken() != null ? getOauth().getoAuth2AccessToken().getAccess_token() : null;
    }

    public long getUserId() {
        if (userId == 0) {
            getOauth();
        }
        return userId;
    }

    /**
     * removeUserCache runs first and zeroes userId, so removeOauth then passes 0 to
     * onUserBeforeLoginOut.
     */
    public boolean logoutOption() {
        try {
            AccountManager.getInstance().removeUserCache();
            AccountManager.getInstance().removeOauth();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Empty until the first registration. Being a HashSet, it ignores duplicate registrations.
     */
    private final HashSet<IAccountHandler> accountHandlers = new HashSet<>();

    public void registHandler(IAccountHandler handler) {
        accountHandlers.add(handler);
    }

    public void removeHandler(IAccountHandler handler) {
        if (accountHandlers.contains(handler)) {
            accountHandlers.remove(handler);
        }
    }


    /**
     * Each dispatch method loops over a HashSet, so handler order is unspecified, and registering
     * or removing a handler during the loop can make the iterator throw
     * ConcurrentModificationException.
     */
    @Override
    public void onUserBeforeLogin() {
        for (IAccountHandler handler : accountHandlers) {
            handler.onUserBeforeLogin();
        }
    }

    @Override
    public void onUserLoginSuccess(long userId) {
        for (IAccountHandler handler : accountHandlers) {
            handler.onUserLoginSuccess(userId);
        }
    }

    @Override
    public void onUserRefreshUserInfo(HashMap userInfo) {
        for (IAccountHandler handler : accountHandlers) {
            handler.onUserRefreshUserInfo(userInfo);
        }
    }


    @Override
    public void onUserBeforeLoginOut(long userId) {
        for (IAccountHandler handler : accountHandlers) {
            handler.onUserBeforeLoginOut(userId);
        }
    }

    @Override
    public void onUserLoginOut() {
        for (IAccountHandler handler : accountHandlers) {
            handler.onUserLoginOut();
        }
    }
}
