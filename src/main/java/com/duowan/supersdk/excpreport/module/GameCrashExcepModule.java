/*
 * Reports game crashes with the message Base64-encoded, and with the crash file's timestamp
 * instead of the current time.
 */
package com.duowan.supersdk.excpreport.module;

import android.text.TextUtils;
import android.util.Base64;

import com.duowan.supersdk.excpreport.ExceptionReport;

public class GameCrashExcepModule extends Module {
    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_GameCrash.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_GameCrash.getTypeName();
    }

    @Override
    public void reportProc(String msg, String... more) {
        if (bean != null) {
            bean.setCode(getExpCode());
            bean.setName(getExpName());
            if(more!=null&&more.length>0){
                // more[0] is the time suffix from the crash file name, supplied by ExcepCrash.
                bean.setActTime(more[0]);
            }
            if (!TextUtils.isEmpty(msg)) {
                // Encrypt flag 1 marks msg as Base64 text; Base64.DEFAULT inserts line breaks into
                // long output.
                bean.setEncrypt(1);
                bean.setMsg(Base64.encodeToString(msg.getBytes(),Base64.DEFAULT));
            }
            uploadException();
        }
    }
}
