package com.beltetor.finger.businessthinutil.AccountManager;

import com.alibaba.fastjson.JSONObject;

/**
 * The user's profile, kept with every field that the server or Dart gives it.
 */
public class UserProfileResponse extends JSONObject {
}
