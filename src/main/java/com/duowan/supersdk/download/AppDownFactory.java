/*
 * Queues app downloads keyed by package name in a process-wide singleton and runs at most
 * MAX_DOWN_CURRENT of them at once. createDownApp only parks a new AppDownLoad in the waiting map.
 * startDown moves a waiting task into mTaskMap and starts it when a slot is free. stopDown and
 * removeDownTask free a slot and promote one waiting task. Registered ActivityCallBack objects
 * receive progress events through the callback methods.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 所有应用下载的工厂
 * 
 */
public class AppDownFactory {
	/**
	 * Public and non-final, so changing it alters the cap used by startDown, stopDown and
	 * removeDownTask.
	 */
	public static int MAX_DOWN_CURRENT = 2;
	private static AppDownFactory instance;// 工厂单例
	private static Object object = new Object();
	private HashMap<String, AppDownLoad> mTaskMap = new HashMap<String, AppDownLoad>();// 下载中的任务
	private HashMap<String, AppDownLoad> tempTaskMap = new HashMap<String, AppDownLoad>();
	/**
	 * Access order is true, so get moves an entry to the tail and promotion takes the least
	 * recently read entry. For example, with A then B waiting, calling get(A) makes B the next one
	 * promoted.
	 */
	private Map<String, AppDownLoad> mWaitingDownload = Collections
			.synchronizedMap(new LinkedHashMap<String, AppDownLoad>(10, 1.5f,
					true)); // 非下载中的任务
	/**
	 * Copy-on-write lets callbacks register or unregister during the notification loops, which
	 * iterate a snapshot.
	 */
	private List<ActivityCallBack> mListActivityCallBack = new CopyOnWriteArrayList<ActivityCallBack>();

	public static synchronized AppDownFactory getInstance() {
		if (instance == null) {
			instance = new AppDownFactory();
		}
		return instance;
	}

	private Long lastInstallTime = Long.valueOf(0);
	private String lastPackName = "";

	private AppDownFactory() {// 初始化
		mTaskMap.clear();
		mWaitingDownload.clear();
		tempTaskMap.clear();
	}

	/**
	 * 创建应用下载 <br>
	 * 
	 * @param packName 被创建下载的文件名
	 * @param gameId 游戏id
	 */
	public boolean createDownApp(Context context, String packName, String gameId) {
		// Listeners hear about the new entry only when it was actually added, and a duplicate
		// package returns false.
		boolean created = createDownApp(context, packName,
				new DefaultDownObserver(context, packName, gameId));
		if (created) {
			callbackEntryDownList(gameId);
		}
		return created;
	}

	/**
	 * 创建应用下载 <br>
	 * 
	 * @param packName 被创建下载的文件名
	 * @param observer 监听
	 */
	public boolean createDownApp(Context context, String packName,
                                 ADownObserver observer) {
		// A package already running or waiting is rejected. A new task always waits and is never
		// started here.
		if (mTaskMap.containsKey(packName)
				|| mWaitingDownload.containsKey(packName)) {

			return false;
		} else {
			AppDownLoad appDownLoad = new AppDownLoad(observer,
					context.getApplicationContext());
			mWaitingDownload.put(packName, appDownLoad);
		}
		return true;
	}

	public void registerCallback(Context context, ActivityCallBack callBack) {
		mListActivityCallBack.add(callBack);
	}

	public void unRegisterCallback(Context context, ActivityCallBack callBack) {
		mListActivityCallBack.remove(callBack);
	}

	public void clearAllCallback(Context context) {
		mListActivityCallBack.clear();
	}

	/**
	 * 暂停下载
	 * 
	 * @param packName 被创建下载的文件名
	 */
	public void stopDown(Context context, String packName) {
		// Clears the package from both maps and then fills the freed slot. For example, with a cap
		// of 2, A and B running and C waiting, stopDown(A) leaves B and C running.
		if (mTaskMap.containsKey(packName)) {
			Log.d("AppDown", "download is containsKey=" + mTaskMap.size());
			AppDownLoad aLoad = mTaskMap.get(packName);
			if (aLoad != null) {
				aLoad.stop();
			}

			mTaskMap.remove(packName);
		}

		if (mWaitingDownload.containsKey(packName)) {
			Log.d("AppDown", "mWaitingDownload is containsKey");
			// A failing stop is swallowed so the entry is still removed.
			try {
				mWaitingDownload.get(packName).stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWaitingDownload.remove(packName);
		}

		// At most one waiting task is promoted per call.
		if (mTaskMap.size() < MAX_DOWN_CURRENT && mWaitingDownload.size() > 0) {
			Map.Entry<String, AppDownLoad> entry = mWaitingDownload.entrySet()
					.iterator().next();
			if (entry != null) {
				mTaskMap.put(entry.getKey(), entry.getValue());
				mWaitingDownload.remove(entry.getKey());
				entry.getValue().start();
			}
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param packName 被创建下载的文件名
	 */
	public void startDown(Context context, String packName) {
		// When all slots are busy the request is dropped, and the task stays waiting until a slot
		// is freed by stopDown or removeDownTask.
		if (mTaskMap.size() >= MAX_DOWN_CURRENT) {
			return;
		}
		// Does nothing for a package that is already running or unknown.
		if (mWaitingDownload.containsKey(packName)) {
			mTaskMap.put(packName, mWaitingDownload.get(packName));
			mWaitingDownload.remove(packName);
			mTaskMap.get(packName).start();
		}
	}

	/**
	 * 是否在下载中或等待下载
	 * 
	 * @param packName 被创建下载的文件名
	 * @return true 下载中
	 */

	public boolean isDowning(Context context, String packName) {
		if (mTaskMap.containsKey(packName)
				|| mWaitingDownload.containsKey(packName))
			return true;
		return false;
	}

	public boolean isDownWaiting(String packName) {
		return mWaitingDownload.containsKey(packName);
	}

	/**
	 * 得到下载中的任务文件名
	 * 
	 * @return
	 */

	public Set<String> getDowningFileNames(Context context) {

		// Returns null rather than an empty set, and otherwise a live view of the running keys.
		if (mTaskMap.isEmpty()) {
			return null;
		}
		return mTaskMap.keySet();
	}

	/**
	 * 当任务游戏完成后，调用此方法移除任务
	 */
	public void removeDownTask(String packname) {
		mTaskMap.remove(packname);
		mWaitingDownload.remove(packname);

		if (mTaskMap.size() < MAX_DOWN_CURRENT && mWaitingDownload.size() > 0) {
			Map.Entry<String, AppDownLoad> entry = mWaitingDownload.entrySet()
					.iterator().next();
			if (entry != null) {
				mTaskMap.put(entry.getKey(), entry.getValue());
				mWaitingDownload.remove(entry.getKey());
				entry.getValue().start();
			}
		}
	}

	/**
	 * Unlike removeDownTask, this frees a slot without promoting a waiting task.
	 */
	public void moveToTempTask(String packname) {
		tempTaskMap.put(packname, mTaskMap.get(packname));
		mTaskMap.remove(packname);
		mWaitingDownload.remove(packname);

	}

	/**
	 * Each notifier fans the event out to every registered callback in registration order.
	 */
	public void callbackEntryDownList(String gameId) {
		for (ActivityCallBack callBack : mListActivityCallBack) {
			callBack.entryDownList(gameId);
		}
	}

	public void callbackstart(String gameId) {
		for (ActivityCallBack callBack : mListActivityCallBack) {
			callBack.start(gameId);
		}
	}

	public void callbackupdate(String gameId, int status, long total,
			long bytesPerSecond, long downloaded) {

		for (ActivityCallBack callBack : mListActivityCallBack) {
			callBack.update(gameId, status, total, bytesPerSecond, downloaded);

		}
	}

	public void callbackerror(String gameId, int type, String error) {
		for (ActivityCallBack callBack : mListActivityCallBack) {
			callBack.error(gameId, type, error);
		}
	}

	public void callbackstop(String gameId, long speed) {
		for (ActivityCallBack callBack : mListActivityCallBack) {
			callBack.stop(gameId, speed);
		}
	}
}
