/*
 * Holds the fully qualified name of the application adapter class as a string.
 */
package com.duowan.supersdk.channel;

public class ChannelConfig {
    public static String App_Config = "com.duowan.supersdk.channel.ThirdSdkApplicationAda";
}
