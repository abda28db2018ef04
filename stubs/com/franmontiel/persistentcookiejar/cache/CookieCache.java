// Stand-in for PersistentCookieJar (not served): the cookies kept in memory.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    /** adds the cookies, each replacing a kept one of the same name, domain and path */
    void addAll(Collection<Cookie> cookies);
}
