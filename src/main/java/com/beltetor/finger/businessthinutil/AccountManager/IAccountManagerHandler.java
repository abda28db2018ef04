package com.beltetor.finger.businessthinutil.AccountManager;

import java.util.Map;

/**
 * Supplies extra body fields for the token refresh request. A null map adds nothing.
 */
public interface IAccountManagerHandler {
    //refreshToken need Map,fill the data
    public Map refreshExtendParams();
}
