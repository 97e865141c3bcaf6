package com.evrario.kfc.knight;

/**
 * Build constants of the release build, matching the manifest.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evrario.kfc.knight";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "7.6.0";
    // Makes the app set the audio mode and keep the media volume at least half on start.
    public static final boolean BASE_VOICE = true;
}
