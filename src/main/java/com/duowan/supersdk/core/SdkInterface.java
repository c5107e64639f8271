/*
 * Operations a channel adapter offers: starting with the server init result, login, pay, logout
 * and exit, game-data collection, identity strings, and optional features such as user center,
 * forum, adult checks, customer service and phone binding. Lifecycle callbacks come from
 * SdkLifeCycleInterface.
 */
package com.duowan.supersdk.core;

import android.app.Activity;

import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;

public interface SdkInterface extends SdkLifeCycleInterface {
    /**
     * sdkInitResult can be null; ProxySdk passes null when the server request failed or its body
     * could not be parsed.
     */
    void init( Activity context, SdkInitInfo sdkInitInfo, SdkInitResult sdkInitResult );

    /**
     * ProxySdk passes the adapter's own getMonitorResult as monitorWarn.
     */
    void login( Activity context, boolean monitorWarn, String loginType );

    @Deprecated
    void login( Activity context );
    void pay( Activity context, SdkPayOrder sdkPayOrder );

    void logout( Activity context );

    void exitGame( Activity context );

    void colGameData( Activity context, SdkGameDataInfo sdkGameDataInfo );

    String getSDKSource();
    String getChannelId();
    String getChannelName();

    void openUserCenter( Activity activity );
    boolean needShowUserCenter( Activity context );
    boolean isShowForum( Activity context );
    void toForum( Activity context );

    boolean isSupportAccountSwitch( Activity context );

    int getAdultStatus( Activity context );
    boolean isSupportFcm( Activity context );
    void verifyAdult( Activity context );

    boolean isSupportCustomerService( Activity context );
    void openCustomerServicePage( Activity context );
    void checkBindPhone(Activity context);
    void showBindPhoneView( Activity context );
    boolean isSupportBindPhone( Activity context );

}
