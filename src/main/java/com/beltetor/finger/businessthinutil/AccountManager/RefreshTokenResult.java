/*
 * Callback telling a caller whether the access token refresh succeeded.
 */
package com.beltetor.finger.businessthinutil.AccountManager;

public interface RefreshTokenResult {
    void result(boolean isSuccess);
}
