package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the partner messaging app, another program on the device: installed into Robolectric's package
 * manager under one of its package names, it answers the sign-in and share requests the partner SDK starts, as the
 * SDK's activities read the replies. A current version has the SDK's entry activities, an old one does not.
 * The token it grants names the signed-in user and the request's challenge: "openId.challenge"; the stand-in server's
 * getUserInfo.do checks that challenge against the code verifier.
 */
public final class PartnerApp {

    public static final String SSO_ACTIVITY = "com.elretor.android.imoim.sso.SsoSplashActivity";
    public static final String SHARE_ACTIVITY = "com.elretor.android.imoim.sdk.SdkAuthCheckActivity";
    public static final int RES_SUCCESS = 200;
    public static final int RES_FAIL = 400;
    public static final int RES_USER_CANCELED = 401;
    public static final int ERROR_CANCEL = -103;

    private final String packageName;
    private final String openId;

    public PartnerApp(String packageName, String openId) {
        this.packageName = packageName;
        this.openId = openId;
    }

    /** Installs the app; an old version has none of the SDK's entry activities. */
    public PartnerApp install(boolean current) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = current ? "2024.05.1" : "2019.01.1";
        shadowOf(app.getPackageManager()).installPackage(info);
        if (current) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, SSO_ACTIVITY));
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, SHARE_ACTIVITY));
        }
        return this;
    }

    /**
     * Answers the sign-in request {@code caller} started for a result: with errCode 0 a token for the request's
     * challenge, else that error (ERROR_CANCEL when the user cancels). False when no request reached this app.
     */
    public boolean answerLogin(Activity caller, int errCode) {
        Intent request = nextRequest(caller, SSO_ACTIVITY);
        if (request == null) {
            return false;
        }
        String challenge = request.getStringExtra("key_challenge");
        if (errCode == 0 && (challenge == null || challenge.isEmpty())) {
            errCode = -401;
        }
        Bundle reply = replyFor(request, 2, errCode);
        if (errCode == 0) {
            reply.putString("res_token", openId + "." + challenge);
        }
        int resultCode = errCode == 0 ? RES_SUCCESS : errCode == ERROR_CANCEL ? RES_USER_CANCELED : RES_FAIL;
        shadowOf(caller).receiveResult(request, resultCode, new Intent().putExtras(reply));
        return true;
    }

    /**
     * Answers the share request {@code caller} started by starting the activity the request names for the reply
     * (the SDK's share back activity) with errCode 0 or that error. False when no request reached this app.
     */
    public boolean answerShare(Activity caller, int errCode) throws ClassNotFoundException {
        Intent request = nextRequest(caller, SHARE_ACTIVITY);
        if (request == null) {
            return false;
        }
        String target = request.getStringExtra("_imo_api_sharemessagetoimo_req_target_type");
        if (errCode == 0 && !"user".equals(target) && !"channels".equals(target)) {
            errCode = -303;
        }
        Intent reply = new Intent()
                .setClassName(request.getStringExtra("_imo_api_base_req_callback_event_handler_package_name"),
                        request.getStringExtra("_imo_api_base_req_callback_event_handler_activity_name"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(replyFor(request, 1, errCode));
        // Robolectric starts no activity by itself: the reply's target is created here, as the system would.
        Class<? extends Activity> back = Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(back, reply).setup();
        return true;
    }

    private Intent nextRequest(Activity caller, String activity) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null
                || !packageName.equals(started.intent.getComponent().getPackageName())
                || !activity.equals(started.intent.getComponent().getClassName())) {
            return null;
        }
        return started.intent;
    }

    private static Bundle replyFor(Intent request, int type, int errCode) {
        Bundle reply = new Bundle();
        reply.putInt("_imo_api_common_type", type);
        reply.putInt("_imo_api_base_resp_error_code", errCode);
        reply.putString("_imo_api_base_resp_error_str", errCode == 0 ? "success" : "error " + errCode);
        reply.putString("_imo_api_base_req_transaction", request.getStringExtra("_imo_api_base_req_transaction"));
        reply.putString("_imo_api_base_resp_open_id", request.getStringExtra("_imo_api_base_req_openid"));
        return reply;
    }
}
