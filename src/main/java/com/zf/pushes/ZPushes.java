package com.zf.pushes;

/**
 * The push notification that started or reached the game activity, read by the engine.
 */
public class ZPushes {
    public enum PushType {
        None,
    }

    public static int pushType = PushType.None.ordinal();
    public static int pushId = -1;
    public static String pushTitle = "";
    public static String pushMessage = "";
}
