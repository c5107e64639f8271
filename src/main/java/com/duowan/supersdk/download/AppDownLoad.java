/*
 * Downloads one file over HTTP into the observer's save path on a background thread, resuming from
 * the bytes already on disk with a Range request. The worker makes up to three attempts, writes at
 * the resume offset, and reports start, throttled progress, finish or a coded error to the
 * observer. stop() sets a flag that the read loop polls and drops the shared connection, while
 * isFinish keeps a second start() from launching another thread.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.duowan.supersdk.util.JUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownLoad {

	private ADownObserver observer;
	/**
	 * False while a worker runs; every path that ends the worker sets it back to true so start()
	 * can launch again.
	 */
	private volatile boolean isFinish = true;
	private HttpURLConnection conn = null;
	/**
	 * Set by stop() and polled before each read; it is passed to error() so the observer can tell
	 * a manual stop from a failure.
	 */
	private volatile boolean isHandForceStop = false;
	/**
	 * Reset when reading begins; together with mHasDownBytes (bytes of the current attempt only)
	 * it gives the speed sent to downloading() and stop().
	 */
	private long mBeginDownTime = System.currentTimeMillis();
	private long mHasDownBytes = 0;
	private Context context;

	public ADownObserver getObserver() {
		return observer;
	}

	public AppDownLoad(ADownObserver observer, Context context) {

		this.observer = observer;
		this.context = context;
	}

	public void start() {
		if (this.observer == null) {
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			observer.noMiniSD();//无 SD卡
		} else {
			if (isFinish) {
				isFinish = false;// 线程起来前再次 start 不再开第二个线程
				isHandForceStop = false;
				new Thread(new DownRunnable()).start();
			}
		}
	}

	public void stop() {
		if (conn != null) {
			isHandForceStop = true;
			try {
				conn.disconnect();
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				// Speed is bytes times 1000 over elapsed milliseconds, e.g. 2,000,000 bytes in
				// 4000 ms gives 500,000 bytes per second.
				long bytesPerSecond = mHasDownBytes * 1000 / (System.currentTimeMillis()
						- mBeginDownTime);
				observer.stop(bytesPerSecond);
				conn = null;
			}
		} else {
			observer.stop(0);
			conn = null;
		}
	}

	private class DownRunnable implements Runnable {

		@Override
		public void run() {
			if (observer == null) {
				return;
			}
			observer.start();//开始下载
			isFinish = false;
			// Up to three attempts; after the decrement counter is 2, 1, 0, so the connect timeout
			// grows through 28000, 29000 and 30000 ms.
			int counter = 3;
			while (counter > 0) {
				counter--;
				String url = observer.getDownloadUrl();
				File targetFile = new File(observer.getFileSavePath());
				long localsize = targetFile.length();// 本地已下载字节数
				Log.d("dltrace", "localsize:" + localsize);
				BufferedInputStream is = null;
				RandomAccessFile file = null;
				boolean taskSuccess = true;// 为 true 时在 finally 中通知下载完成
				try {
					URL fileUrl = new URL(url);
					conn = (HttpURLConnection) fileUrl.openConnection();
					// 设置本地请求头
					conn.setRequestProperty("User-Agent", "NetFox");
					conn.setRequestProperty("RANGE", "bytes=" + localsize + "-");//设置下载开始位置
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(30000 - counter * 1000);//超时时间
					conn.setReadTimeout(15000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					int responsecode = conn.getResponseCode();// 获得响应码
					if (responsecode != 206) {//206 服务器断点续传成功
						// 如果响应码不等于206，再判断是否为200
						if (conn.getResponseCode() == 200) {//服务器不支持断点续传，但是可以继续下载
							// 不支持断点下载
						} else if (conn.getResponseCode() == 416) {
							// 416 means the server cannot serve from this offset, so an existing
							// file is taken as complete; taskSuccess is cleared so finally does
							// not call finish() a second time.
							if (targetFile.exists()) {
								if (conn != null) {
									try {
										conn.disconnect();
									} catch (Throwable ex) {
										ex.printStackTrace();
									}
								}
								observer.finish(targetFile);
								isFinish = true;
								taskSuccess = false;
								return;
							} else {
								taskSuccess = false;// 本地没有文件，不算完成
								if (counter == 0) {
									observer.error(416, isHandForceStop, "请求异常code=416", 0);
									isFinish = true;
								}
								continue;
							}
						} else {
							// Any other code retries until the last attempt or a manual stop, then
							// reports the code with the bytes on disk.
							taskSuccess = false;
							if (counter == 0 || isHandForceStop) {
								int code = conn.getResponseCode();
								File file2 = new File(observer.getFileSavePath());
								long downByte = file2.length();
								observer.error(code, isHandForceStop, "请求异常code=" + conn.getResponseCode(), downByte);
								isFinish = true;
							} else {
								continue;
							}
							return;
						}
					}
					long contentLength = conn.getContentLength();
					int code = conn.getResponseCode();
					// A full 200 reply whose length does not exceed the local file means the file
					// is already complete.
					if (code == 200 && targetFile.exists() && localsize >= contentLength) {
						if (conn != null) {
							try {
								conn.disconnect();
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						}
						observer.finish(targetFile);
						isFinish = true;
						taskSuccess = false;
						return;
					} else {
						if (code == 200) {// 服务器忽略了RANGE，返回整个文件，从头写
							localsize = 0;
						}
						is = new BufferedInputStream(conn.getInputStream());
						file = new RandomAccessFile(targetFile, "rw");// 随机读写文件
						file.seek(localsize);// 指针移动,
						byte[] buffer = new byte[8 * 1024];
						int length = -1;
						long readtotalLen = 0;
						mBeginDownTime = System.currentTimeMillis();
						long lastTime  = System.currentTimeMillis();
						long now = System.currentTimeMillis();
						while (!isHandForceStop && (length = is.read(buffer)) != -1) {
							file.write(buffer, 0, length);
							readtotalLen += length;
							mHasDownBytes = readtotalLen;
							// now is refreshed after this check, so progress goes out at most
							// about once per 500 ms, and none in the first 500 ms.
							if(now -lastTime > 500){
								// For a 206 reply contentLength is only the remaining part, so
								// with 4000 bytes on disk and 6000 remaining the total is 10000
								// and the done count starts at 4000.
								observer.downloading(localsize + contentLength, mHasDownBytes * 1000 / (System.currentTimeMillis() - mBeginDownTime),
										readtotalLen + localsize); //通知下载进度
								lastTime = now;
							}
							now = System.currentTimeMillis();
						}
						if (isHandForceStop) {
							// Throwing sends a manual stop through the catch, so the observer gets
							// error() with isHandForceStop true instead of finish().
							throw new IOException();
						}
						taskSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("dltrace", "android:execption:" + e.toString());
					taskSuccess = false;
					int failedCode = DownloadExceptionEnum.exception_default.getCode();
					// A socket error with attempts left and no manual stop retries instead of
					// failing.
					if (e.toString().contains("Socket") && !(counter == 0)
							&& !isHandForceStop) {
						continue;
					}
					// The code is picked from the exception text, checked in this order: no
					// network, socket, space, FileNotFoundException, else the default.
					if (JUtils.isNetworkConnected(context) == false) {
						failedCode = DownloadExceptionEnum.Exception_no_network_connection.getCode();
					} else if (e.toString().indexOf("Socket") != -1) {
						failedCode = DownloadExceptionEnum.exception_socket_outtime.getCode();///socket连接超时
					} else if (e.toString().indexOf("space") != -1) {
						failedCode = DownloadExceptionEnum.exception_no_space.getCode();
					} else if (e.toString().indexOf("FileNotFoundException") != -1) {
						failedCode = DownloadExceptionEnum.Exception_filenotfound.getCode();
					}
					File file2 = new File(observer.getFileSavePath());
					long downByte = file2.length();
					observer.error(failedCode, isHandForceStop, e.toString(), downByte);
					isFinish = true;
					return;
				} finally {
					if (conn != null) {
						try {
							conn.disconnect();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
					// Only a completed read loop reaches here with taskSuccess true; setting
					// counter to 0 ends the retry loop.
					if (taskSuccess) {
						observer.finish(targetFile);
						isFinish = true;
						counter = 0;
					}
					if (file != null){
						try {
							file.close();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		};
	};
}
