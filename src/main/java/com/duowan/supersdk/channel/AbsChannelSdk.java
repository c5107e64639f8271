/*
 * Provides the shared channel-login path and do-nothing defaults for the channel SDK interface.
 * Login goes through bindUserInfo. The two-argument form checks the network; the three-argument
 * form builds a login-check URL, sends it through HttpRequestManager and reports the reply to the
 * listener manager. That manager must be set with setListenerMgr before any login, since every
 * outcome dereferences it. A successful reply also stores the account's uid, channel uid, credit
 * and extend in this object and in the report helpers. Each check request is counted by
 * methodMonitor, whose warning flag is read with getMonitorResult and reset with
 * clearMonitorState.
 */
package com.duowan.supersdk.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.SdkInterface;
import com.duowan.supersdk.core.SuperSdkListenerMgr;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SuperSdkLoginEntity;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LoginHelper;
import com.duowan.supersdk.util.SdkConst;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsChannelSdk implements SdkInterface {

    private static final String TAG = "AbsChannelSdk";
    /**
     * Counts check requests. The constructor installs a SdkSimpleMethodMonitor and
     * replaceMethodMonitor can swap it. A null monitor turns the counting, warning and clearing
     * calls into no-ops.
     */
    protected SdkMethodMoniInterface methodMonitor;
    protected Gson gson = new Gson();
    /**
     * Credit string from the last successful login check; a failed check leaves the previous value
     * in place.
     */
    protected String accountCredit;
    /**
     * Wraps the advertising id as JSON for the check URL, e.g. id abc becomes {"advertId":"abc"}.
     */
    protected String advExtraFormat = "{\"advertId\":\"%s\"}";
    //渠道默认执行 cp初始化的activity
    private WeakReference<Activity> mContext;
    private SuperSdkListenerMgr mgr;
    protected SdkInitResult mSuperSdkInitResult;

    /**
     * Account uid from the last successful login check, also passed to the login callback as a
     * string.
     */
    protected long gUid;

    protected String channelAppId = null;
    protected String channelUid = null;
    protected String extend = null;
    protected String channelSource = null;

    public AbsChannelSdk() {
        // No field initializer sets methodMonitor, so it is always null here and every instance
        // starts with a SdkSimpleMethodMonitor.
        if (methodMonitor == null)
            this.methodMonitor = new SdkSimpleMethodMonitor();
    }

    public SdkInitResult getmSuperSdkInitResult() {
        return mSuperSdkInitResult;
    }

    public void setmSuperSdkInitResult(SdkInitResult mSuperSdkInitResult) {
        this.mSuperSdkInitResult = mSuperSdkInitResult;
    }

    public SuperSdkListenerMgr getListenerMgr() {
        return mgr;
    }

    public void setListenerMgr(SuperSdkListenerMgr mgr) {
        this.mgr = mgr;
    }

    public WeakReference<Activity> getmContext() {
        return mContext;
    }

    public void setContext(WeakReference<Activity> mContext) {
        this.mContext = mContext;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    /**
     * 绑定帐号信息
     */
    public void bindUserInfo(String tUid, String token) {
        // With no connection the login listener gets 101 and a toast is shown; nothing is sent.
        if (!JUtils.isNetworkConnected()) {
            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "网络不可用，请检查网络连接");
            JUtils.toast("网络不可用，请检查网络连接");
            return;
        }
        // Passing null extinfo makes a successful login send the JSON built from the reply's
        // profile fields.
        bindUserInfo(tUid, token, null);

    }

    /**
     * 是否网络可用
     */
    public boolean isNetWorkAvaliable(){
       return JUtils.isNetworkConnected();
    }

    /**
     * Builds the extra-info JSON for a successful login. A null or empty nickname or portrait
     * becomes an empty string and gender is stored as text, e.g. nickname null, portrait p.png,
     * gender 1 gives nick "", portrait "p.png", gender "1".
     */
    private String buildExtraInfo(SuperSdkLoginEntity.Data data) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("nick", TextUtils.isEmpty(data.getNickname()) ? "" : data.getNickname());
        extraInfo.put("portrait", TextUtils.isEmpty(data.getPortrait()) ? "" : data.getPortrait());
        extraInfo.put("gender", "" + data.getGender());
        return gson.toJson(extraInfo);
    }


    /**
     * Unlike the two-argument form, this one does not check the network; a failed request reaches
     * the error listener instead. A non-empty extinfo replaces the built profile JSON in the
     * success callback.
     */
    public void bindUserInfo(String tUid, String token, String extinfo) {


        String channelId = getChannelId();


        String sdkSource = getSDKSource();

        String advid = Report.getAdvId();

        // An empty or null advertising id is passed to the URL builder unchanged rather than
        // wrapped.
        if (!TextUtils.isEmpty(advid)) {
            advid = String.format(advExtraFormat, advid);
        }

        String checkUrl = LoginHelper.buildLoginCheckUrl(SdkConst.getCurrentAppId(), channelId, tUid, token, sdkSource, advid);

        HttpRequestManager.getInstance().submitStringHttpRequest(checkUrl, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse1111");
                // An empty body fails the login and is reported as a network exception before any
                // parsing.
                if (TextUtils.isEmpty(response)) {
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败 response is null");
                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "外部渠道SDKcheck结果异常:结果为空");
                    return;
                }
                // Parse errors, and a literal null body that makes entity null, land in the catch
                // below as a generic login failure.
                try {
                    SuperSdkLoginEntity entity = gson.fromJson(response, SuperSdkLoginEntity.class);
                    // Only status 200 counts; any other status fails with the server message
                    // appended.
                    if (entity.getStatus() == 200) {
                        if (entity.getData() != null) {
                            SuperSdkLoginEntity.Data data = entity.getData();
                            // Identity fields are stored before the command is checked, so they
                            // are updated even when the command then fails the login.
                            Report.setUid(String.valueOf(data.getUid()));
                            ReportBean.getInstance().setUid("" + data.getUid());
                            AbsChannelSdk.this.setChannelUid(data.getTuid());
                            Report.setTuid(data.getTuid());
                            accountCredit = data.getCredit();
                            AbsChannelSdk.this.setExtend(data.getExtend());
                            gUid = data.getUid();

                            // Command 0 succeeds only with a non-empty sid; command 0 with an
                            // empty sid skips the next two branches and fails in the final else.
                            if (data.getCommand() == 0 && !JUtils.empty(data.getSid())) {
                                // 登录成功
                                getListenerMgr().callBackLoginListener(0, data.getSid(), "" + gUid, TextUtils.isEmpty(extinfo) ? buildExtraInfo(data) : extinfo);
                            } else if (data.getCommand() == 1) {
                                // 登录成功，并弹出提示
                                getListenerMgr().callBackLoginListener(0, data.getSid(), "" + gUid, TextUtils.isEmpty(extinfo) ? buildExtraInfo(data) : extinfo);
                                JUtils.toast(data.getLoginTips());
                            } else if (data.getCommand() == 2) {
                                // 登录失败，弹出提示
                                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, data.getLoginTips());
                                JUtils.toast(data.getLoginTips());
                            } else {
                                // 登录失败
                                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, data.getLoginTips());
                            }
                        } else {
                            // data is null
                            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:data is null");
                        }
                    } else {
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:" + entity.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败");
                    ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "外部渠道SDKcheck结果异常:" + e.getMessage());
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败网络异常");
                ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_Network, "外部渠道SDKcheck网络异常:" + (e == null ? "" : e.getMessage()));

            }
        });
        // Counted as soon as the request is submitted, whatever its outcome;
        // SdkSimpleMethodMonitor ignores the token argument.
        if (methodMonitor != null)
            methodMonitor.addmonitor(token);
    }

    /**
     * 获取登录时 的监控结果
     */
    public boolean getMonitorResult() {
        // With SdkSimpleMethodMonitor this becomes true when ten check requests arrive within
        // under 100 seconds, and it stays true until clearMonitorState.
        if (methodMonitor != null) {
            return methodMonitor.isMonitorWarn();
        }
        return false;
    }

    /**
     * 清理监控状态
     */
    public void clearMonitorState() {
        if (methodMonitor != null)
            methodMonitor.cleanMonitorState();
    }
    /**
     * 替换监控器
     */
    public void replaceMethodMonitor(SdkMethodMoniInterface monitor) {
        this.methodMonitor = monitor;
    }

    /**
     * 获取渠道标识
     */
    @Override
    public String getChannelId() {
        // Reads the gameAliasChannel application meta-data through TModule.gMainContext rather
        // than through the stored activity.
        return JUtils.getApplicationMeta(TModule.gMainContext, "gameAliasChannel");
    }


    /**
     * 登录
     */
    @Deprecated
    @Override
    public void login(Activity activity) {
    }

    /**
     * 是否需要展示用户中心
     */
    @Override
    public boolean needShowUserCenter(Activity activity) {
        // The base defaults from here down either do nothing or report the feature as unsupported;
        // a channel subclass can override each one.
        return false;
    }

    /**
     * 展示用户中心
     */
    @Override
    public void openUserCenter(Activity activity) {

    }

    public void share(Activity activity, String shareOptions, Map<String, String> inputParams) {

    }
    @Override
    public boolean isSupportCustomerService(Activity activity) {
        return false;
    }

    /**
     * 打开客服界面
     */
    @Override
    public void openCustomerServicePage(Activity activity) {

    }
    @Override
    public boolean isSupportFcm(Activity activity) {
        return  false;
    }

    @Override
    public int getAdultStatus(Activity activity) {
        // Returns 1 without looking at the activity.
        return  1;
    }

    @Override
    public void verifyAdult(Activity activity) {

    }

    public void guestLogin(Activity activity) {
    }

    @Override
    public boolean isSupportBindPhone(Activity activity) {
        return false;
    }

    @Override
    public void checkBindPhone(Activity activity) {

    }

    public void getFriendsList(Activity activity) {
    }

    @Override
    public void showBindPhoneView(Activity activity) {
    }

    @Override
    public boolean isShowForum(Activity activity) {
        return false;
    }

    @Override
    public void toForum(Activity activity) {

    }


    public String getLocale() {
        // Base default returns an empty string.
        return "";
    }
}
