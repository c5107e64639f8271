/*
 * Turns results from the SDK's init, pay, login, logout, share, exit and other flows into result
 * objects and passes each one to a single registered IResultListener through notifyResult. It also
 * tracks a three-value init state. setResultListener moves the state to INIT_ING, a code-0 init
 * callback moves it to INITED, and any other code moves it back to UNINIT. isInit reports only
 * INITED. The listener must be set before the init callback arrives, because that callback does
 * nothing without a listener. A successful login starts the ProxySdk heartbeat and logout removes
 * it.
 */
package com.duowan.supersdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkAdultResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.result.SdkPayResult;

public class SuperSdkListenerMgr {
    enum INIT_STATE{
        UNINIT,INIT_ING,INITED,
    }
    /**
     * Starts as UNINIT, and only a code-0 init callback with a listener present sets INITED.
     */
    private INIT_STATE mInitState = INIT_STATE.UNINIT;
    private IResultListener mResultListener;

    /**
     * Resets the state to INIT_ING even after a successful init, so isInit returns false until the
     * next init callback.
     */
    public void setResultListener(IResultListener listener){
        mResultListener = listener;
        mInitState = INIT_STATE.INIT_ING;
    }

    /**
     * Code 0 counts as success and any other code counts as failure. With no listener the whole
     * method is skipped, so neither the report nor the state change happens.
     */
    public void callBackInitListener(int code, String reason){
        if(mResultListener!=null){
            DwResult result = new DwResult(0);
            if (code==0){
                Report.report(Report.REPORT_EVENT_INIT);
                mInitState = INIT_STATE.INITED;
                result.success = true;
            }else{
                Report.report(Report.REPORT_EVENT_INITFAIL, reason);
                mInitState = INIT_STATE.UNINIT;
                result.success = false;
            }
            result.code = code;
            result.reason = reason;
            Log.i("SDK_MONITOR", "initBack" + code + " " + reason);
            notifyResult(result);
        }
    }

    public void callBackPayListener(int code, String reason){
        SdkPayResult result = new SdkPayResult();
        if(mResultListener!=null){
            if (code==0){
                result.success = true;
                // On success the reason argument carries the order id, and result.reason stays
                // unset.
                result.orderId = reason;
            }else {
                result.success = false;
                result.reason = reason;
            }
            result.code = code;
            Log.i("SDK_MONITOR", "payBack"+code);
            notifyResult(result);
        }
    }

    /**
     * args[0] is the session id on success or the failure reason otherwise, so at least one
     * argument is required. For example, (0, "s1", "acc") sets sessionId and account and leaves
     * ext unset.
     */
    public void callBackLoginListener(int code, String... args){
        SdkLoginResult result = new SdkLoginResult();
        if(mResultListener!=null){
            if(code==0){
                ProxySdk.createIntance().reportHeart();
                result.success = true;
                result.sessionId = args[0];
                if(args.length>1)
                    result.account = args[1];
                if(args.length>2)
                    result.ext = args[2];
                Log.i("SDK_MONITOR", "loginBack"+code);
            }else {
                Report.report(Report.REPORT_EVENT_LOGINFAIL, args[0]);
                result.success = false;
                result.reason = args[0];
                Log.i("SDK_MONITOR", "loginBack" + code + " " + result.reason);
            }
            result.code = code;
            notifyResult(result);
        }
    }

    public void callbackShareListener(int code, String reason) {
        if(mResultListener!=null){
            DwResult result=new DwResult(9);
            if(code==0){
                result.success = true;
            }else {
                result.success = false;
            }
            result.reason = reason;
            result.code = code;
            notifyResult(result);
        }
    }

    public void callbackImoFriendsListener(int code, String reason) {
        if(mResultListener!=null){
            DwResult result=new DwResult(10);
            if(code==0){
                result.success = true;
            }else {
                result.success = false;
            }
            result.reason = reason;
            result.code = code;
            notifyResult(result);
        }
    }

    /**
     * Unlike init and login, this runs without a listener check, so the heartbeat is removed even
     * when nothing is notified.
     */
    public void callBackLogoutListener(int code, String reason){
        ProxySdk.createIntance().removeHeart();
        DwResult result = new DwResult(2);
        result.code = code;
        result.reason = reason;
        Log.i("SDK_MONITOR", "logoutBack"+code);
        notifyResult(result);
    }

    /**
     * A null or empty uid or tuid leaves the previously reported value in place.
     */
    public void freshUserInfo(String uid, String tuid, String... extra){
        if(!TextUtils.isEmpty(uid)) {
            Report.setUid(uid);
            ReportBean.getInstance().setUid(uid);
        }
        if(!TextUtils.isEmpty(tuid)) {
            Report.setTuid(tuid);
        }
    }

    /**
     * The reason argument is not copied into the result.
     */
    public void callBackExitListener(int code, String reason){
        DwResult result = new DwResult(4);
        result.code = code;
        Log.i("SDK_MONITOR", "exitBack" + code);
        notifyResult(result);
    }

    public void callbackShowPlazaListener(int code) {
        DwResult result = new DwResult(5);
        result.code = code;
        notifyResult(result);
    }

    /**
     * 防沉迷用户数据通知结果
     * @param adultstatus 成人状态
     * @param age 年龄
     */
    public void callbackAdultStatusListener(int adultstatus,int age){
        SdkAdultResult result = new SdkAdultResult();
        result.adultStatus = adultstatus;
        result.age = age;
        notifyResult(result);
    }

    /**
     * 检测手机号是否绑定的回调
     */
    public void callbackCheckBindPhoneListener(boolean success,int code) {
        DwResult result = new DwResult(7);
        result.success = success;
        result.code = code;
        notifyResult(result);
    }

    /**
     * 绑定手机号结果回调
     */
    public void callbackBindPhoneResultListener(boolean success,int code) {
        DwResult result = new DwResult(8);
        result.success = success;
        result.code = code;
        notifyResult(result);
    }

    private INIT_STATE getInitState() {
        return mInitState;
    }

    /**
     * INIT_ING counts as not initialized.
     */
    public boolean isInit() {
        if(mInitState==INIT_STATE.INITED) {
            return true;
        }
        else return false;
    }

    public void notifyResult(DwResult result) {
        // Reads the field once so that the null check and the call use the same reference.
        IResultListener listener = mResultListener;
        if(listener!=null)
            listener.onResult(result);
    }
}
