package com.beltetor.cp.chat;

/**
 * The chat module's build constants.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
