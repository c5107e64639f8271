package com.duowan.supersdk.entity;

/**
 * What the game hands to init: its app id, debug switch, screen orientation and the SDK source.
 */
public class SdkInitInfo {
    public String appid;
    public boolean debug;
    public int oritentation;
    public String appKey;
}
