package com.duowan.supersdk.download;

import java.io.File;

/**
 * 所有下载观察者需要继承的基类
 */
public abstract class ADownObserver {

	/**
	 * 获取下载地址
	 * 
	 * @return
	 */
	protected abstract String getDownloadUrl();

	/**
	 * 获取文件下载地址path
	 * 
	 * @return
	 */
	protected abstract String getFileSavePath();

	/**
	 * 获取游戏id
	 * 
	 * @return
	 */
	protected abstract String getDownloadgameId();

	/**
	 * 当下载启动时回调
	 */
	protected abstract void start();

	/**
	 * 当正在下载时回调
	 * 
	 * @param totalSize
	 *            总大小
	 * @param speed
	 *            下载速度
	 * @param downSize
	 *            已下载大小
	 */
	protected abstract void downloading(long totalSize, long speed,
			long downSize);

	/**
	 * 当下载结束后回调
	 * 
	 * @param file
	 */
	protected abstract void finish(File file);

	/**
	 * 当下载出错时回调
	 * 
	 * @param type
	 *            出错类型
	 * @param isHandForceStop
	 *            下载是否中断
	 * @param msg
	 *            出错信息
	 */
	protected abstract void error(int type, boolean isHandForceStop, String msg,
			long downSize);

	/**
	 * 当下载停止时回调
	 */
	protected abstract void stop(long speed);

	/**
	 * 当磁盘空间不够时回调
	 */
	protected void noMiniSD() {

	}

}
