package com.zf;

/**
 * Video playback as seen from Java: ZActivity tells the engine that a video returned (request
 * code 0).
 */
public class ZVideoActivity {
    public static native void nativePlaybackFinished();
}
