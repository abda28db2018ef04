// Stand-in for the upload hosts of Qiniu's fixed zones, which can't be reached here: a Robolectric
// shadow of FixedZone by which the SDK uploads to the URL of the run's setting "qiniu.upload", the
// upload stand-in's (stubs/backend/UploadServer.java).
package com.qiniu.android.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FixedZone.class, isInAndroidSdk = false)
public class ShadowFixedZone {
    @Implementation
    protected String upHost(String token, boolean useHttps, String frozenDomain) {
        return System.getProperty("qiniu.upload");
    }
}
