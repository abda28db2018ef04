/*
 * Bridges a Flutter method channel named "fp_flt_account_manager_plugin" to the AccountManager
 * singleton and DeviceBusinessUtils. onMethodCall chooses the action by method name. Objects cross
 * the channel as JSON strings, parsed with fastjson on the way in and serialized on the way out,
 * while flags and tokens are returned as plain values.
 */
package com.beltetor.fp_flt_account_manager_plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.businessthinutil.AccountManager.OAuthUserResponse;
import com.beltetor.finger.businessthinutil.AccountManager.UserProfileResponse;
import com.beltetor.finger.businessthinutil.DeviceBusinessUtils.DeviceBusinessUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FpFltAccountManagerPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "fp_flt_account_manager_plugin");
        channel.setMethodCallHandler(new FpFltAccountManagerPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // All branches sit inside one try. A bad cast, malformed JSON or a failure inside
        // AccountManager reaches Dart as an error whose code is the exception message, with no
        // message or details.
        try {

            if (call.method.equals("initOauth")) {
                // initOauth expects a JSON string that fastjson maps onto OAuthUserResponse; the
                // value AccountManager returns is sent back as the result.
                String oauth = (String) call.arguments;
                OAuthUserResponse data = JSONObject.parseObject(oauth, OAuthUserResponse.class);
                result.success(AccountManager.getInstance().initOauth(data));
            } else if (call.method.equals("logout")) {
                // logout reports only the outcome of logoutOption. The user cache is cleared
                // afterward whatever that outcome is, and removeUserCache's own result is
                // discarded.
                boolean data = AccountManager.getInstance().logoutOption();
                AccountManager.getInstance().removeUserCache();
                result.success(data);
            } else if (call.method.equals("removeUserCache")) {
                boolean data = AccountManager.getInstance().removeUserCache();
                result.success(data);
            } else if (call.method.equals("isLogin")) {
                boolean data = AccountManager.getInstance().isLogin();
                result.success(data);
            } else if(call.method.equals("getOauth")){
                OAuthUserResponse data = AccountManager.getInstance().getOauth();
                // Dart receives the OAuth data as a JSON string and must decode it itself;
                // getUserInfo below works the same way.
                result.success(JSON.toJSONString(data));
            } else if(call.method.equals("getAccessToken")){
                String data = AccountManager.getInstance().getAccessToken();
                result.success(data);
            } else if(call.method.equals("getUserId")){
                // The user id is converted with String.valueOf before sending, so Dart receives
                // text rather than a number.
                String data = String.valueOf(AccountManager.getInstance().getUserId());
                result.success(data);
            } else if(call.method.equals("setUserInfo")){
                String userInfo = (String) call.arguments;
                // setUserInfo takes the same JSON-string form as initOauth, mapped onto
                // UserProfileResponse.
                UserProfileResponse data = JSONObject.parseObject(userInfo, UserProfileResponse.class);
                result.success(AccountManager.getInstance().setUserProfile(data));
            } else if(call.method.equals("getUserInfo")){
                UserProfileResponse data = AccountManager.getInstance().getUserProfile();
                result.success(JSON.toJSONString(data));
            } else if (call.method.equals("versionName")) {
                String data = DeviceBusinessUtils.getVersionName();
                result.success(data);
            } else {
                // Unknown method names get notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error(e.getMessage(), null, null);
        }
    }
}
