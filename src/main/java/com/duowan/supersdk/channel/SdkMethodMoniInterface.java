package com.duowan.supersdk.channel;

/**
 * Watches how often a method is called and raises a warning when it is called too often.
 */
public interface SdkMethodMoniInterface {
    void addmonitor(String obj);

    boolean isMonitorWarn();

    void cleanMonitorState();
}
