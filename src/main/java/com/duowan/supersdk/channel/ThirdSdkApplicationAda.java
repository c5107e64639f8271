/*
 * Application hook that only logs the context before attach. After the app's onCreate it reads the
 * IMO_APP_ID meta-data and initializes ImoInstance with it and debug-level logging.
 */
package com.duowan.supersdk.channel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.duowan.supersdk.core.SdkAppExtraInterface;
import com.duowan.supersdk.util.JUtils;
import com.elretor.gamesdk.common.log.LogLevel;
import com.elretor.gamesdk.common.log.LoggerConfig;
import com.elretor.gamesdk.config.ImoConfig;
import com.elretor.gamesdk.instance.ImoInstance;

public class ThirdSdkApplicationAda implements SdkAppExtraInterface {



    public ThirdSdkApplicationAda() {

    }

    @Override
    public void beforeAppAttach(Context context) {
        Log.d("imo", "beforeAppAttach: "+context);
    }

    @Override
    public void afterAppOnCreate(Context context) {
        Log.d("imo", "afterAppOnCreate: "+context);
        String metaData = JUtils.getApplicationMeta(context, "IMO_APP_ID");
        // The cast requires the context passed to afterAppOnCreate to be the Application itself.
        ImoConfig imoConfig = new ImoConfig.Builder((Application) context,metaData)
                .loggerConfig(new LoggerConfig(LogLevel.DEBUG,null))
                .build();
        ImoInstance.INSTANCE.init(imoConfig);
    }

}
