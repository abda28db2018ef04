// Stand-in for RongCloud's push SDK (not served): a push config with no vendor channels.
package io.rong.push.pushconfig;

public class PushConfig {
    public static class Builder {
        public PushConfig build() {
            return new PushConfig();
        }
    }
}
