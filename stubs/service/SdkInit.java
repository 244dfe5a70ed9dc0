// Stand-in for the publisher backend SDK's start: it only records the app id and channel.
package service;

import android.content.Context;

public class SdkInit {
    public static String appId;
    public static String channel;

    public static void init(Context context, String appId, String channel) {
        SdkInit.appId = appId;
        SdkInit.channel = channel;
        System.out.println("SdkInit.init appId=" + appId + " channel=" + channel);
    }
}
