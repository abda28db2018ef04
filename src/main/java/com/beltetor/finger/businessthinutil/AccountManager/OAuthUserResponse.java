/*
 * Plain mutable bean for a signed-in session: the user id plus a nested token object holding
 * access, refresh and type strings. Nothing is validated; userId stays 0 and the token object
 * stays null until their setters run. The accessors follow the field spelling, as in
 * getoAuth2AccessToken and getAccess_token, so callers must use those exact names.
 */
package com.beltetor.finger.businessthinutil.AccountManager;

/**
 * The signed-in session as /oauth/token answers it.
 */
public class OAuthUserResponse {

    private long userId;

    private OAuth2AccessToken oAuth2AccessToken;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public OAuth2AccessToken getoAuth2AccessToken() {
        return oAuth2AccessToken;
    }

    public void setoAuth2AccessToken(OAuth2AccessToken oAuth2AccessToken) {
        this.oAuth2AccessToken = oAuth2AccessToken;
    }

    /**
     * Static nested class, so it can be created and filled without an outer instance.
     */
    public static class OAuth2AccessToken {

        private String access_token;

        private String refresh_token;

        private String token_type;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }
    }
}
