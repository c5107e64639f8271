/*
 * Queues general statistic events, stamps each one with the app version code and common info, and
 * sends them at once or in batches. Deferred events are saved to preferences under a per-process
 * suffix. They are flushed when 20 are pending or when a 3-minute StatThread timer fires. On
 * construction, events saved by an earlier run are sent as non-real sends. A flush copies and
 * clears the shared pending list under a semaphore, attaches the extra info, groups events by
 * version code and sends one protobuf payload per group. Extra-info updates, logout and account
 * changes flush first, so queued events go out with the extras they were queued under.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.base.generalstat.AbstractCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;
import sg.bigo.sdk.blivestat.base.generalstat.IndigoCommonStats;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;
import sg.bigo.sdk.blivestat.log.StatLog;
import sg.bigo.sdk.blivestat.utils.InternalLog;
import sg.bigo.sdk.blivestat.utils.StatAccountChangeHelper;
import sg.bigo.sdk.blivestat.utils.Utils;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * 通用统计相关
 */
public class BLiveGeneralEventStats {
    /**
     * Pending count at which checkSendGeneralStats flushes instead of saving; the 20th deferred
     * event triggers an immediate send.
     */
    private static final int CommonEventBatchCount = 20;
    /**
     * Batch timer delay: 3 minutes = 180000 ms, stored as an int for StatThread.postDelay.
     */
    private static final int CommonEventBatchSendInterval = (int) TimeUnit.MINUTES.toMillis(3);

    /**
     * Map key under which each event's app version code is kept in event_info until
     * sendGeneralStats removes it to group events by version.
     */
    private static final String VERSION_CODE_MAGIC_KEY = "bb423e061e09d0b0";

    // 保护 mCommonEventsList 的访问操作
    private static Semaphore sEventsChangeLock = new Semaphore(1);

    // 待发送的统计列表
    private List<BigoCommonEvent> mCommonEventsList = Collections.synchronizedList(new ArrayList<BigoCommonEvent>());
    // 用户添加额外字段
    private Map<String, String> mExtraInfoMap;

    /**
     * Stays null when the constructor gets a null context; every public report or check method
     * then returns without doing anything.
     */
    private Context mContext;
    // 进程信息，缓存事件时作为key的后缀，避免多进程环境下的数据错乱和混淆
    private String mProcessNameSuf = "";

    /**
     * Non-null while a delayed flush is scheduled, so checkSendGeneralStats never schedules a
     * second timer on top of it.
     */
    private ScheduledFuture mDelaySendFuture = null;

    /**
     * With a null context the instance stays inert: no process suffix, and no sending of cached
     * events.
     */
    BLiveGeneralEventStats(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        // Non-UI processes save under "_" + process name, so their saved batches don't overwrite
        // the UI process's batch.
        if (!BLiveStatisSDK.sIsUIProcess) {
        	mProcessNameSuf = "_" +	BLiveStatisSDK.sCurrentProcessName;
        }
        // Sends events saved by an earlier run; this runs on StatThread, not on the caller's
        // thread.
        checkCachedEvents();
    }

    //将子map中value为null的元素都过滤掉
    private static void filterNullElements(Map mapToCheck) {
        if (mapToCheck == null) {
            return;
        }
        // Keys are collected first and removed after the loop, because removing while iterating
        // keySet would throw ConcurrentModificationException. Example: {a=1, b=null} becomes
        // {a=1}; empty-string values are kept.
        List<Object> removeElementKeys = null;
        for (Object key : mapToCheck.keySet()) {
            Object value = mapToCheck.get(key);
            if(value == null) { // 仅丢弃value为null的子元素
                if (removeElementKeys == null) {
                    removeElementKeys = new ArrayList<Object>(1);
                }
                removeElementKeys.add(key);
            }
        }
        if (removeElementKeys != null && removeElementKeys.size() > 0) {
            for (Object emptyKey : removeElementKeys) {
                mapToCheck.remove(emptyKey);
            }
        }
    }

    public void onUserLogout() {
        InternalLog.i("logout or kickoff");
        // Runs on StatThread: cancels the batch timer and, if events are queued, flushes them at
        // once instead of waiting.
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                cancelSendGeneralStatsTimer();
                if (!mCommonEventsList.isEmpty()) {
                    sendGeneralStatsRightnow();
                }
            }
        });
    }

    // 记录一般事件
    public void reportGeneralEvent(final String event_id, Map<String, String> eventsInfo, boolean isDefer) {
        if (mContext == null) {
            return;
        }
        // 参数检查
        if (TextUtils.isEmpty(event_id) || eventsInfo == null) {
            return;
        }

        // The copy lets the version key be added and null values be dropped without changing the
        // caller's map.
        final Map<String,String> events = new HashMap(eventsInfo); //浅拷贝
        // The version code is taken at report time, so events queued before an app update keep
        // their old version when sendGeneralStats groups them.
        events.put(VERSION_CODE_MAGIC_KEY, String.valueOf(Utils.getAppVersionCode(mContext))); // 每次上报都带版本号

        // 判断前后两次账号是否有变化, 有变化触发全量上报
        if (StatAccountChangeHelper.isAccountChange()) {
            // On an account change, events queued under the previous account are flushed before
            // this one is added; with nothing queued, only the stored previous account is updated.
            if (mCommonEventsList.size() > 0) {
                sendGeneralStatsRightnow();
            }else {
                StatAccountChangeHelper.updatePreAccount();
            }
        }

        // 最终要发出去的事件
        BigoCommonEvent bigoCommonEvent = new BigoCommonEvent();
        // 设置通用属性
        FillCommonInfoFilter.fillCommonStatEvent(mContext, bigoCommonEvent);

        // 设置事件
        bigoCommonEvent.event_id = event_id;
        // event_info is the private copy, so the null filtering below never touches eventsInfo.
        bigoCommonEvent.event_info = events;
        // 如果临时字段为空或者内部字段null项,过滤掉
        filterNullElements(bigoCommonEvent.event_info);

        // 将待发送的事件图添加到待发送列表中
        try {
            // The semaphore orders this add against the copy-then-clear in
            // sendGeneralStatsRightnow, so an event can't be added between the copy and the clear
            // and then be dropped.
            sEventsChangeLock.acquire();
            mCommonEventsList.add(bigoCommonEvent);
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "AddEventLock exception:" + e.getMessage());
        } finally {
            sEventsChangeLock.release();
        }
        // isDefer false flushes the whole pending list, not only this event. true applies the
        // batch rule: send at 20, otherwise save and start the timer.
        if (!isDefer) {
            if (InternalLog.canLog()) {
                InternalLog.i("SendImmediately -> eventId=" + event_id + ", events=" + events + ", extras=" + mExtraInfoMap);
            }
            sendGeneralStatsRightnow();
        } else {
        	if (InternalLog.canLog()) {
        		InternalLog.i("SendDefer -> eventId=" + event_id + ", events=" + events + ", extras=" + mExtraInfoMap);
        	}
            checkSendGeneralStats();
        }
    }


    /**
     * Always flushes immediately. Null maps in the list are skipped, and each remaining map is
     * copied before the version key is added.
     */
    public void reportGeneralEventList(final String event_id, final ArrayList<Map<String, String>> eventsInfoList) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(event_id) || eventsInfoList == null || eventsInfoList.isEmpty()) {
            return;
        }

        ArrayList<Map<String, String>> copyList = new ArrayList<Map<String, String>>();
        for (Map<String, String> src : eventsInfoList) {
            if (src != null) {
                HashMap<String, String> dest = new HashMap<String, String>(src);
                copyList.add(dest);
            }
        }

        // Events are built locally and added with a single addAll under the semaphore, so the
        // whole batch enters the pending list at once.
        List<BigoCommonEvent> eventsList = new ArrayList<>();
        for (Map<String, String> event : copyList) {
            // 最终要发出去的事件
            BigoCommonEvent bigoCommonEvent = new BigoCommonEvent();
            event.put(VERSION_CODE_MAGIC_KEY, String.valueOf(Utils.getAppVersionCode(mContext)));
            FillCommonInfoFilter.fillCommonStatEvent(mContext, bigoCommonEvent);

            // 设置事件
            bigoCommonEvent.event_id = event_id;
            bigoCommonEvent.event_info = event;
            eventsList.add(bigoCommonEvent);

            // 如果临时字段为空或者内部字段null项,过滤掉
            filterNullElements(bigoCommonEvent.event_info);
            if (InternalLog.canLog()) {
                InternalLog.i("SendImmediately -> eventId=" + event_id + ", events=" + event + ", extras=" + null);
            }
        }

        // 将待发送的事件图添加到待发送列表中
        try {
            sEventsChangeLock.acquire();
            mCommonEventsList.addAll(eventsList);
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "AddEventLock exception:" + e.getMessage());
        } finally {
            sEventsChangeLock.release();
        }
        sendGeneralStatsRightnow();
    }

    /**
     * isRealSend is passed on to the HTTP sender. It is false only for events restored from
     * preferences in checkCachedEvents.
     */
    private void sendGeneralStats(List<BigoCommonEvent> commonEventsList, boolean isRealSend) {
        if (mContext == null) {
            return;
        }
        if (commonEventsList == null || commonEventsList.isEmpty()) {
            return;
        }

        // 将需要发送的事件按版本号进行分类, 无版本号的归入 "1"
        Map<String, ArrayList<BigoCommonEvent>> classifyByVersionCodes  = new HashMap<>();
        for (BigoCommonEvent event : commonEventsList) {
            String versionCode;
            // Example: e1 and e2 carrying "100" and e3 without the key give {"100":[e1,e2],
            // "1":[e3]}. Null events also land in "1". The key is removed from event_info, so it
            // is not sent inside the event itself.
            if (event != null && event.event_info != null && event.event_info.containsKey(VERSION_CODE_MAGIC_KEY)) {
                versionCode = event.event_info.remove(VERSION_CODE_MAGIC_KEY);
                ArrayList<BigoCommonEvent> list = classifyByVersionCodes.get(versionCode);
                if (list == null) {
                    list = new ArrayList<>();
                    classifyByVersionCodes.put(versionCode, list);
                }
                list.add(event);
            }else {
                ArrayList<BigoCommonEvent> list = classifyByVersionCodes.get("1");
                if (list == null) {
                    list = new ArrayList<>();
                    classifyByVersionCodes.put("1", list);
                }
                list.add(event);
            }
        }

        // 按版本号分组上报
        Set<String> versionCodes = classifyByVersionCodes.keySet();
        for (String versionCode : versionCodes) {
            // A fresh stats object per group; fillCommonStats receives the group's version code
            // rather than the running app's.
            AbstractCommonStats generalStats = AbstractCommonStats.getInstance(BaseEventURI.appKey);
            // 设置通用属性
            FillCommonInfoFilter.fillCommonStats(mContext, generalStats, versionCode);

            generalStats.events = classifyByVersionCodes.get(versionCode);
            generalStats.session_id = UploadApi.getSessionId();

            // IndigoCommonStats 设置ABTests字段
            if (generalStats instanceof IndigoCommonStats) {
                if (mExtraInfoMap != null) {
                    ((IndigoCommonStats) generalStats).abExtra = new HashMap<String, String>(mExtraInfoMap);
                }
            }

            // Only events with a positive recordTime are handed to the sender as (event_id,
            // recordTime) pairs.
            List<Pair<String, Long>> eventsAndTimeMapping = new ArrayList<Pair<String, Long>>();
            for (BigoCommonEvent event : generalStats.events) {
                if (event.recordTime > 0) {
                    eventsAndTimeMapping.add(new Pair<String, Long>(event.event_id, event.recordTime));
                }
            }

            // One payload and one HTTP send per version group.
            ByteBuffer payload = ProtoHelper.protoToByteBuffer(generalStats.uri(), generalStats);
            BLiveStatisHttpSender.getInstance().sendBytes(payload, isRealSend, eventsAndTimeMapping);
        }
    }

    // 立即发送一般统计
    private void sendGeneralStatsRightnow() {
        // The whole list is sent now, so any scheduled flush is cancelled and does not run later.
        cancelSendGeneralStatsTimer();
        // Extras are attached before the snapshot, so the copied events carry the current extra
        // map.
        fillExtraInfo();
        List<BigoCommonEvent> needSendList = null;
        try {
            sEventsChangeLock.acquire();
            // Copy and clear happen together under the lock; sending works on the snapshot while
            // new reports fill the cleared list.
            needSendList = new ArrayList<>(mCommonEventsList);
            mCommonEventsList.clear();
        } catch (Exception e) {
            StatLog.e("BLiveStatisSDK", "sendGeneralStatsRightnow Exception: " + e.getMessage());
        } finally {
            sEventsChangeLock.release();
        }

        logTriggerSend(needSendList);

        sendGeneralStats(needSendList, true);
        // The saved batch is deleted because its events are in the snapshot just sent.
        BLiveStatisPreference.removeGeneralEvents(mContext, mProcessNameSuf);
    }

    /**
     * 往一般统计信息中填充拓展字段
     */
    private void fillExtraInfo(){
        // Each queued event gets the same filtered copy of mExtraInfoMap. When mExtraInfoMap is
        // null, log_extra is left unchanged unless the appKey branch below clears it.
        if (mCommonEventsList.size() > 0) {
            HashMap<String, String> newExtraMap = null;
            if (mExtraInfoMap != null) {
                newExtraMap = new HashMap(mExtraInfoMap); //TODO: 针对extralMap中的value为空时，是否过滤掉？ ("")
                filterNullElements(newExtraMap);  //仅仅过滤掉子字段的null项
            }

            // Iterating a Collections.synchronizedList requires holding the list's own monitor.
            synchronized (mCommonEventsList) {
                for (BigoCommonEvent event : mCommonEventsList) {
                    // appKey 为 62 时不携带拓展字段
                    if (BaseEventURI.appKey == BaseEventURI.INDIGO_APP_KEY) {
                        event.log_extra = null;
                    } else {
                        if(newExtraMap != null) {
                            event.log_extra = newExtraMap;
                        }
                    }
                }
            }
        }
    }

    /**
     * 记录待发送事件的id
     */
    private void logTriggerSend(List<BigoCommonEvent> tobeSentEvents) {
        if (InternalLog.canLog() && tobeSentEvents != null) {
            List<String> bigoEventsTriggers = new ArrayList<String>();
            for (BigoCommonEvent event:tobeSentEvents) {
                if (event.event_id != null) {
                    bigoEventsTriggers.add(event.event_id);
                }
            }

            InternalLog.i("TriggerSend -> " + bigoEventsTriggers.toString());
        }
    }

    /**
     * Batch rule: 20 or more pending events flush now. With 1 to 19, a snapshot overwrites the
     * saved batch and the 3-minute timer starts unless one is pending. An empty list does nothing.
     */
    public void checkSendGeneralStats() {
        if (mContext == null) {
            return;
        }
        if (mCommonEventsList.size() >= CommonEventBatchCount) {
            sendGeneralStatsRightnow();
        } else if (!mCommonEventsList.isEmpty()){
            BLiveStatisPreference.saveGeneralEvents(mContext, new ArrayList<>(mCommonEventsList), mProcessNameSuf);
            if (mDelaySendFuture == null) {
                startSendGeneralStatsTimer();
            }
        }
    }

    /**
     * Flushes whatever is pending, whatever the count.
     */
    public void checkSendDefer() {
        if (mContext == null) {
            return;
        }
        if (mCommonEventsList.size() > 0) {
            sendGeneralStatsRightnow();
        }
    }

    private void checkCachedEvents() {
        StatThread.post(new Runnable() {
            @Override
            public void run() {
                // Saved events are read back under this process's suffix only.
                List<BigoCommonEvent> events = BLiveStatisPreference.getGeneralEvents(mContext, mProcessNameSuf);
                if (events != null && !events.isEmpty()) {
                    logTriggerSend(events);

                    // Sent with isRealSend false, then the saved copy is deleted.
                    sendGeneralStats(events, false);
                    BLiveStatisPreference.removeGeneralEvents(mContext, mProcessNameSuf);
                }
            }
        });
    }

    private void startSendGeneralStatsTimer() {
        // The future is kept so cancelSendGeneralStatsTimer can stop it and checkSendGeneralStats
        // can see that a flush is already scheduled.
        mDelaySendFuture = StatThread.postDelay(new Runnable() {
            @Override
            public void run() {
                // Cleared before flushing, so a later checkSendGeneralStats can start a new timer.
                mDelaySendFuture = null;
                sendGeneralStatsRightnow();
            }
        }, CommonEventBatchSendInterval);
    }

    public void cancelSendGeneralStatsTimer() {
        StatThread.cancel(mDelaySendFuture);
        mDelaySendFuture = null;
    }

    /**
     * Runs on StatThread. Queued events are flushed first when merging, or when the new map
     * differs from a non-null current one. addOld false replaces the map, and null gives an empty
     * map. addOld true merges, with new keys winning: {a=1,b=2} + {b=3} gives {a=1,b=3}. The
     * callback runs after the update.
     */
    public void setGeneralEventExtra(final Map<String, String> extra,final boolean addOld, final ICommonCallback callback) {
        StatThread.post(new Runnable() {
            public void run() {
                if (addOld || (mExtraInfoMap != null && !mExtraInfoMap.equals(extra))) {
                    if (mCommonEventsList.size() > 0) {
                        sendGeneralStatsRightnow();
                    }
                }
                //如果是new, 则不合并, 否则合并
                if (!addOld) {
                    if(extra != null) {
                        mExtraInfoMap = new HashMap<String, String>(extra);
                    }else {
                        mExtraInfoMap = new HashMap<String, String>();
                    }
                }else {
                    // *1.取旧extra 所有内容到新的Map中
                    Map<String, String> newExtra = new HashMap<String, String>();
                    if(mExtraInfoMap != null) {
                        newExtra.putAll(mExtraInfoMap);
                    }
                    // *2.添加非空的extra内容到新Map中
                    if(extra != null) {
                        newExtra.putAll(extra);
                    }
                    // *3.把合并后的map赋值给extra
                    mExtraInfoMap = newExtra;
                }
                if(callback != null) {
                    callback.onCallback();
                }
            }
        });
    }

    // 立即上报告警事件
    public void reportAlarm(final String type, final List<Map<String, String>> contentInfoList) {
        // Alarms skip the pending list, the semaphore and persistence. They carry no version key,
        // so they are grouped under "1", and no extra info is applied.
        if(mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (contentInfoList == null || contentInfoList.isEmpty()) {
            return;
        }

        final List<BigoCommonEvent> sentEvents = new ArrayList<>();
        for (Map<String, String> contentInfo : contentInfoList) {
            // 最终要发出去的事件
            BigoCommonEvent event = new BigoCommonEvent();
            FillCommonInfoFilter.fillCommonStatEvent(mContext, event);
            // 设置事件
            event.event_id = type;
            // event_info is the caller's map itself, so filterNullElements removes null values
            // from that map.
            event.event_info = contentInfo;
            filterNullElements(event.event_info);
            sentEvents.add(event);
        }

        if (InternalLog.canLog()) {
            InternalLog.i("reportAlarm: " + contentInfoList);
        }

        // Sent immediately as a real send, one payload for all alarm events.
        sendGeneralStats(sentEvents, true);
    }
}
