// Stand-in for the device's Dalvik VM, by whose name Retrofit picks its Android platform: a
// Robolectric shadow that picks it on the JVM too, so that Retrofit answers on the main thread as on
// a device.
package retrofit2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Platform.class, isInAndroidSdk = false)
public class ShadowPlatform {
    @Implementation
    protected static Platform findPlatform() {
        return new Platform.Android();
    }
}
