/*
 * Stand-in for the cloud runtime's message channel client: in the cloud runtime exactly when
 * MessageSdkHelper says so.
 */
package com.xcloudplay.msgchannel.api;

import com.xcloudplay.messagesdk.MessageSdkHelper;

public class VeMessageChannelClient {
    private static final VeMessageChannelClient instance = new VeMessageChannelClient();

    public static VeMessageChannelClient getInstance() {
        return instance;
    }

    public boolean isCloudRuntime() {
        return MessageSdkHelper.isRunningOnCloud();
    }
}
