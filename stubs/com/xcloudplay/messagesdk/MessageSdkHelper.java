/*
 * Stand-in for the cloud runtime's message SDK, which runs only on its cloud phones. Not in the
 * cloud unless a test's own call says so; disconnect() ends the connection that it reports.
 */
package com.xcloudplay.messagesdk;

public class MessageSdkHelper {
    public static boolean runningOnCloud;
    public static boolean connected;

    public static boolean isRunningOnCloud() {
        return runningOnCloud;
    }

    public static void disconnect() {
        connected = false;
    }
}
