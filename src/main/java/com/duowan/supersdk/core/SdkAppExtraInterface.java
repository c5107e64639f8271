package com.duowan.supersdk.core;

import android.content.Context;

/**
 * Application hooks of a channel, named by ChannelConfig.App_Config.
 */
public interface SdkAppExtraInterface {
    void beforeAppAttach(Context context);

    void afterAppOnCreate(Context context);
}
