package com.duowan.supersdk.channel;

import android.content.Context;

import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;

import java.security.MessageDigest;

public class ImoResourceUtil {

    /**
     * Lowercase hex SHA-1 of the parts joined with nothing between them.
     */
    public static String getSHA1String(Object... parts) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return JUtils.bytesToHexString(sha1.digest(JUtils.combineStr(parts).getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.error(ImoResourceUtil.class, e);
            return "";
        }
    }

    /**
     * Id of the app's string resource with this name, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
