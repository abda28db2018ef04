// Stand-in for the native library bcLocalConfigLib (not in the project): a Robolectric shadow of
// SKConfig that loads no library and answers each key with the system property
// "bclocalconfig.<key>" (".test" appended for the test environment's value), or null where it is unset.
package com.cylarel.bclocalconfig.config;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SKConfig.class)
public class ShadowSKConfig {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String skValueForKey(String key, boolean isTest) {
        return System.getProperty("bclocalconfig." + key + (isTest ? ".test" : ""));
    }
}
