/*
 * Forwards each download event for one URL and game id to the AppDownFactory singleton, and on
 * finish opens the system installer for the file as an Android package archive. It also supplies
 * the URL and a save path derived from it, whose length AppDownLoad uses as the resume offset.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.duowan.supersdk.util.JUtils;

import java.io.File;

public class DefaultDownObserver extends ADownObserver {

	private Context context;
	private String gameId;
	private String downloadUrl;

	public static final int STATE_DOWNING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_FINISH = 2;

	public DefaultDownObserver(Context context, String url, String gameId) {
		this.context = context.getApplicationContext();
		this.downloadUrl = url;
		this.gameId = gameId;
	}

	@Override
	protected void start() {
		AppDownFactory.getInstance().callbackstart(gameId);
	}

	@Override
	protected void downloading(long total, long bytespersecond, long downLength) {
		AppDownFactory.getInstance().callbackupdate(gameId, STATE_DOWNING, total, bytespersecond, downLength);
	}

	@Override
	protected void finish(File file) {
		// Finish reports a progress of 100 with zero speed and zero length before the task is
		// removed.
		AppDownFactory.getInstance().callbackupdate(gameId, STATE_FINISH, 100, 0, 0);
		AppDownFactory.getInstance().removeDownTask(downloadUrl);
		Intent intent = new Intent("android.intent.action.VIEW");
		// The flag is needed because the stored context is the application context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void error(int code, boolean isHandForceStop, String msg, long downByte) {
		// A manual stop reports nothing; otherwise a no-network error hands the task to
		// moveToTempTask, while any other code removes it.
		if (isHandForceStop) {
			// 手动停止
		} else {
            AppDownFactory.getInstance().callbackerror(gameId, code, "下载失败,请确认网络连接是否正常");
			if (code == DownloadExceptionEnum.Exception_no_network_connection.getCode()) {
				AppDownFactory.getInstance().moveToTempTask(downloadUrl);
			} else {
				AppDownFactory.getInstance().removeDownTask(downloadUrl);
			}
		}
	}

	@Override
	protected void noMiniSD() {
		AppDownFactory.getInstance().callbackerror(gameId, DownloadExceptionEnum.exception_no_sdcard.getCode(),"无存储卡，无法下载应用");
	}

	@Override
	protected String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	protected String getDownloadgameId() {
		return gameId;
	}

	@Override
	protected void stop(long speed) {
		AppDownFactory.getInstance().callbackstop(gameId, speed);
	}

	@Override
	protected String getFileSavePath() {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name hashes the URL, so the same URL always maps to the same partial file and a
		// later start resumes it.
		file = new File(file, "update_Ver_" + JUtils.md5(downloadUrl));
		Log.e("dltrace", "savafile=" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

}
