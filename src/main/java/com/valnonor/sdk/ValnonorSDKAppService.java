package com.valnonor.sdk;

/** What the SDK knows of the game and the logged-in player; the game sets it after the login. */
public class ValnonorSDKAppService {
    public static String appId;
    public static String gameId;
    public static String cpsId;
    public static UserInfo userInfo;
    public static DeviceInfo deviceInfo;
    public static boolean isLandscape;
    public static boolean useCloudMessage;

    public static class UserInfo {
        public String username;
        public String trumpetusername;
    }

    public static class DeviceInfo {
        public String imeil;
    }
}
