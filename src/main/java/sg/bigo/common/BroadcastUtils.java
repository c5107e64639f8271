/*
 * Routes the app's broadcast sends and receiver registrations through one context and picks the
 * permission from each intent's action. Actions that start with a prefix added via
 * registerInternalActions, and empty actions, use a permission built from the package name. Other
 * actions are sent without a permission or use the caller's permission. A shared receiver set
 * blocks duplicate registration and skips unregistering receivers it never cached. Prefixes should
 * be registered before sending or registering, since each call reads the prefix set at that
 * moment.
 */
package sg.bigo.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.DeadSystemException;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 广播注册及发送的统一入口：APP内部广播使用{@link #PERMISSION_SAFE_BROADCAST}权限发送和注册。
 * 内部广播的Action Prefix需要通过{@link BroadcastUtils#registerInternalActions(String...)}进行注册
 */
public class BroadcastUtils {
    private static final String TAG = "BroadcastUtils";

    // 防止重复注册和重复注销
    private static final Set<BroadcastReceiver> mBroadcastReceiverCache = new CopyOnWriteArraySet<>();

    // 权限
    private static final String PERMISSION_SAFE_BROADCAST = AppUtils.getContext().getPackageName() + ".permission.PERMISSION_SAFE_BROADCAST";

    // 内部广播的action前缀
    private static final Set<String> sActionPrefix = new HashSet<>();


    /**
     * 描述：注册自定义的内部PREFIX
     */
    public static final void registerInternalActions(String... prefixes){
        // Prefixes only accumulate and the set drops duplicates; after adding "sg.bigo.", an
        // action such as "sg.bigo.LOGIN" counts as internal on every later call.
        sActionPrefix.addAll(Arrays.asList(prefixes));
    }


    /**
     * 描述：是否是APP内部广播，空action也按内部广播处理
     *
     * @param action 自定义action
     * @return 如果是自定义的广播，则返回为true
     */
    private static final boolean isInternalAction(String action){
        // A null or empty action counts as internal, so such intents are sent or filtered with the
        // app permission.
        if (TextUtils.isEmpty(action)) {
            return true; // 使用权限
        }

        // Any registered prefix that begins the action is enough; with no prefixes registered,
        // every non-empty action is external.
        for (String prefix : sActionPrefix) {
            if (action.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 描述：判断IntentFilter中的action是否为内部广播，debug模式下不允许内部广播与系统广播混用
     *
     * @param iterator {@link IntentFilter#actionsIterator()}
     */
    private static final boolean isInternalAction(Iterator<String> iterator) {
        // Debug mode checks every action against the first one and throws on a mismatch, e.g.
        // "sg.bigo.A" together with a system action when only "sg.bigo." is registered. A filter
        // with no actions is treated as external.
        if (AppUtils.isDebug()) {
            int index = 0;
            boolean firstInternal = false;
            while (iterator.hasNext()){
                String action = iterator.next();
                if (index == 0) {  // 取出第一个值
                    firstInternal = isInternalAction(action);
                }else{
                    if (isInternalAction(action) != firstInternal) {
                        throw new IllegalArgumentException("don't register intentFilter mixing system and app internal intent!!!");
                    }
                }
                ++index;
            }
            return firstInternal;
        }else{
            // Release mode looks only at the first action, so a mixed filter takes the class of
            // whichever action the iterator yields first.
            if (iterator.hasNext()) {  // 判断第一个即可
                return isInternalAction(iterator.next());
            }
            return false;
        }
    }


    /**
     * 描述：内部广播带权限发送，其他广播直接发送
     *
     * @param intent 需要发送的广播
     */
    public static final void sendBroadcast(Intent intent) {
        try {
            if (isInternalAction(intent.getAction())) {
                getContextImpl().sendBroadcast(intent, PERMISSION_SAFE_BROADCAST);
            }else{
                getContextImpl().sendBroadcast(intent);  // 如果是系統内部广播，则直接发送，不做权限验证
            }
        }catch (RuntimeException e){
            // Only a RuntimeException whose cause is DeadSystemException (API 24 and up) or
            // DeadObjectException (older releases) is logged and swallowed; any other failure,
            // including one with no cause, is rethrown.
            Throwable cause = e.getCause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(cause instanceof DeadSystemException){
                    Log.e(TAG, e.getMessage());
                }else {
                    throw e;
                }
            }else{
                if(cause instanceof DeadObjectException){
                    Log.e(TAG, e.getMessage());
                }else {
                    throw e;
                }
            }
        }
    }


    /**
     * 描述：发送需要指定权限才能接收的广播
     *
     * @param permission 接收方需要持有的权限，类似于{@link BroadcastUtils#PERMISSION_SAFE_BROADCAST}
     */
    public static final void sendBroadcast(Intent intent,String permission){
        try {
            // Uses the caller's permission whatever the action prefix; failures are handled the
            // same way as in the one-argument overload.
            getContextImpl().sendBroadcast(intent,permission);
        }catch (RuntimeException e){
            Throwable cause = e.getCause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(cause instanceof DeadSystemException){
                    Log.e(TAG, e.getMessage());
                }else {
                    throw e;
                }
            }else{
                if(cause instanceof DeadObjectException){
                    Log.e(TAG, e.getMessage());
                }else {
                    throw e;
                }
            }
        }
    }

    /**
     * 描述：如果是Application则取其base context，否则直接返回
     *
     * @return Context
     */

    private static final Context getContextImpl(){
        // For an Application, all calls go to its base context; any other context from AppUtils is
        // used as is.
        if(AppUtils.getContext() instanceof Application){
            return ((Application) AppUtils.getContext()).getBaseContext();
        } else {
            return AppUtils.getContext();
        }
    }

    /**
     * 描述：注册广播
     *
     * @param receiver {@link BroadcastReceiver}
     */

    public static final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Passes a null permission and handler, so external filters need no sender permission and
        // run on the main thread, following Android defaults.
        return registerReceiver(receiver, intentFilter, null, null);
    }

    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter, String broadcastPermission, Handler handler) {
        // A receiver already in the cache is logged and null is returned with no registration. A
        // null receiver skips this check and is never cached.
        if (mBroadcastReceiverCache.contains(receiver) && receiver != null) {
            Log.e(TAG, receiver + " has been register");
            if (AppUtils.isDebug() && receiver != null) {  // debug模式下弹出提示
                ToastUtils.showToast(receiver + " has been register");
            }
            return null;
        }


        if (receiver != null) {
            mBroadcastReceiverCache.add(receiver);
        }


        // For internal filters the caller's broadcastPermission is ignored and the app permission
        // is always used. A registration that throws leaves the receiver uncached.
        try {
            // In debug mode, classifying a mixed filter throws inside this try, so the catch also
            // removes the receiver from the cache.
            if (isInternalAction(intentFilter.actionsIterator())) { //应用内部的广播
                return getContextImpl().registerReceiver(receiver, intentFilter, PERMISSION_SAFE_BROADCAST, handler);
            } else { // 外部广播，使用调用方传入的权限
                return getContextImpl().registerReceiver(receiver, intentFilter, broadcastPermission, handler);
            }
        } catch (RuntimeException e) {
            mBroadcastReceiverCache.remove(receiver);
            throw e;
        }
    }

    /**
     * 描述：使用安全权限注册广播，并且可以有效的避免重复注册
     *
     * @param receiver {@link BroadcastReceiver}
     */
    public static final void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter intentFilter){
        // Unlike registerReceiver, the app permission is always used whatever the filter's
        // actions, and the cache entry stays even if registration throws.
        if (!mBroadcastReceiverCache.contains(receiver)){
            mBroadcastReceiverCache.add(receiver);
            getContextImpl().registerReceiver(receiver, intentFilter,PERMISSION_SAFE_BROADCAST,null);
        }
    }


    /**
     * 描述：注销广播，未注册过的广播只打印日志
     */
    public static final void unregisterReceiver(BroadcastReceiver receiver) {
        // The receiver is removed from the cache before the platform call, so if unregistering
        // throws, the receiver is already dropped from the cache.
        if (mBroadcastReceiverCache.contains(receiver)){  // 只有注册过的广播才会注销
            mBroadcastReceiverCache.remove(receiver);
            getContextImpl().unregisterReceiver(receiver);
        }else{
            Log.e(TAG, receiver + " may has been unregistered");
        }
    }

    /**
     * Reflects only this class's cache, not receivers registered directly on a Context.
     */
    public static boolean hasRegistered(BroadcastReceiver receiver) {
        return mBroadcastReceiverCache.contains(receiver);
    }
}
