/*
 * Static helpers for an Android SDK: they hash strings and files to lowercase hex MD5, read
 * device, package, network and display details, format byte sizes, and manage a channel properties
 * file. The channel data moves in two steps. First, saveChannelFile copies a properties entry from
 * the APK's META-INF into the app's files directory. Then getChannelFromFile,
 * getInsideChannelFromFile and getAdvertidFromFile each load that copy and return one key, so they
 * find nothing until the copy exists. Both steps share getDataChlDirectory and the file-name and
 * key fields, while getChannelIdFromMetaInfo reads a channel straight from an APK entry name and
 * writes no file.
 */
package com.duowan.supersdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.ProxySdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sg.bigo.sdk.blivestat.utils.GetCommonInfoUtil;

/**
 * 提供一些通用方法
 * 
 * 
 */

@SuppressLint("DefaultLocale")
public class JUtils {

    /**
     * 提供网络环境类型常量
     * 
     */
    public static class NetworkType {
        /**
         * 未知网络类型
         */
        public static final int Unknown = 0x00;
        /**
         * 2G移动网络
         */
        public static final int Mobile2G = 0x01;
        /**
         * 3G移动网络
         */
        public static final int Mobile3G = 0x02;
        /**
         * Wifi网络
         */
        public static final int Wifi = 0x03;
        /**
         * 4G移动网络
         */
        public static final int Mobile4G = 0x04;
    }

    /**
     * 
     * 获得MD5加密
     * 
     */
    public static String md5(String str) {

        // Stays empty if the MD5 algorithm is unavailable, so the method then returns "" rather
        // than null.
        StringBuffer md5String = new StringBuffer();
        try {
            java.security.MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform default charset, and a null str throws
            // NullPointerException here, which the catch below does not handle.
            byte[] digest = md5.digest(str.getBytes());
            md5String.append(bytesToHexString(digest));

        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(JUtils.class, e);
        }
        return md5String.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // Masking with 0xff maps a signed byte into 0..255; for example (byte) -1 becomes 255
            // and prints as "ff", not "ffffffff".
            int i = b & 0xff;
            // Values below 16 get a leading zero so every byte takes exactly two hex digits, e.g.
            // 10 becomes "0a"; the result is lowercase and twice as long as the array.
            if (i < 0x10)
                sb.append("0");
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    /**
     * 
     * 获得文件MD5加密值
     * 
     */
    public static String fileMd5(File file) {

        // A null file gives null, but a missing or unreadable file gives "", because the buffer
        // stays empty when one of the exceptions below is caught.
        if (file == null) {
            return null;
        } else {
            StringBuffer md5String = new StringBuffer();
            java.io.FileInputStream fin = null;

            try {
                fin = new java.io.FileInputStream(file);

                byte[] buffer = new byte[8192];

                int length = -1;

                MessageDigest md5 = MessageDigest.getInstance("MD5");

                // Reads 8 KB at a time and feeds only the bytes actually read, so large files are
                // hashed without being loaded whole; the digest is taken once, after end of
                // stream.
                while ((length = fin.read(buffer)) != -1) {
                    md5.update(buffer, 0, length);
                }

                byte[] digest = md5.digest();
                md5String.append(bytesToHexString(digest));

            } catch (java.io.FileNotFoundException fne) {
                LogUtil.error(JUtils.class, fne);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.error(JUtils.class, e);
            } catch (java.io.IOException e) {
                LogUtil.error(JUtils.class, e);
            } finally {
                // Errors from close are swallowed so they cannot replace a hash that was already
                // computed.
                try {
                    if (fin != null)
                        fin.close();
                } catch (java.io.IOException ee) {
                }
            }
            return md5String.toString();
        }
    }

    /** 获取IMEI码 **/
    public static String getImei(Context context) {

        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getDeviceId();

            // Callers never get null: a null or empty ID, or any exception from the lookup (such
            // as a missing permission), leaves "".
            if (imei == null || imei.length() <= 0) {
                imei = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("getImei", e);
        }
        return imei;
    }

    /** 获取版本号 */
    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            return info.versionName;
        } catch (NameNotFoundException e) {
            // A failed package lookup returns the literal "noVersion" instead of null.
            return "noVersion";
        }
    }

    /**
     * 组装字符串
     * 
     * @param contactItems
     *            要组装的字符串
     * @return 组装好的字符串
     * 
     */
    public static String combineStr(Object... contactItems) {
        StringBuilder buffer = new StringBuilder();
        // Each item must be non-null, because toString() on a null item throws
        // NullPointerException; a call with no arguments returns "".
        for (Object o : contactItems) {
            buffer.append(o.toString());
        }

        return buffer.toString();
    }

    /**
     * 
     * 外部存储是否可用
     * 
     */
    public static boolean externalStorageExist() {
        // Only the MEDIA_MOUNTED state counts, so storage that is mounted read-only reports false.
        return Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * 取得Manifest.xml文件中的meta-data信息
     * 
     * @param key
     *            Manifest.xml文件中设置的键
     * 
     * @return 得到的meta-data值
     */

    public static String getApplicationMeta(Context context, String key) {
        if (context == null) {
            return null;
        }
        String value = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // There are three outcomes: null when the context is null, the lookup throws, or the
            // app has no meta-data bundle; "" when the bundle lacks the key; otherwise the value's
            // toString(), so a numeric meta-data value such as 123 comes back as "123".
            if (appInfo != null && appInfo.metaData != null) {
                Object oValue = appInfo.metaData.get(key);
                if (oValue != null) {
                    value = oValue.toString();
                } else {
                    value = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.error("JUtils", e);
            LogUtil.error("JUtils", e.toString());
        }
        return value;
    }

    // 从APK的META-INF中以文件名前缀读取渠道号
    public static String getChannelIdFromMetaInfo(Context context) {
        String file_path = context.getApplicationInfo().sourceDir;
        // The channel is whatever follows this prefix in the first APK entry whose name starts
        // with it.
        String entry_name = "META-INF/" + "yyplaysdkchl_";
        String str_result = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file_path);
            Enumeration em = zipFile.entries();
            while (em.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) em.nextElement();
                str_result = entry.getName();
                if (str_result.startsWith(entry_name)) {
                    break;
                }
                // The name is reset after each non-matching entry, so a loop that ends without a
                // match does not return the last entry's name as a channel.
                str_result = "";
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        LogUtil.warn("marlo", "channel="+str_result);
        
		// Example: the entry "META-INF/yyplaysdkchl_abc" gives "abc"; an entry equal to the bare
		// prefix, no match at all, or an unreadable APK gives "".
		if(str_result.length() > entry_name.length()){
			return str_result.substring(entry_name.length());
		}        
        
        return "";
    }

    // 从配置文件读取渠道号
    public static String getChannelId(Context context) {
        return getChannelFromFile(context);
    }

    /**
     * 把APK中的渠道配置文件保存到应用私有的files目录下；
     * APK中没有该文件时删除旧的渠道文件
     * 
     * @param context
     */
    public static void saveChannelFile(Context context) {
        String file_path = context.getApplicationInfo().sourceDir;
        String entry_name = "META-INF/" + channel_file;

        ZipFile zipfile = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            zipfile = new ZipFile(file_path);
            Enumeration em = zipfile.entries();
            boolean is_has_channel_Info = false;
            while (em.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) em.nextElement();
                // The entry name must match exactly; only the first match is copied, and the loop
                // then stops.
                if (entry.getName().equals(entry_name)) {
                    is_has_channel_Info = true;
                    is = zipfile.getInputStream(entry);
                    // Overwrites any earlier copy at the path from getDataChlDirectory; if that
                    // path is "", opening it throws an IOException, which the catch below handles.
                    os = new FileOutputStream(getDataChlDirectory(context));
                    int len = 0;
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf, 0, 1024)) != -1)
                        os.write(buf, 0, len);
                    os.flush();
                    break;
                }
            }

            // Deleting the stale copy sends the readers to their no-file result instead of
            // returning values left by an earlier APK.
            if (!is_has_channel_Info) {
                LogUtil.info("marlo", "delete old channel file");
                File file = new File(getDataChlDirectory(context));
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try block, so a failure while closing one does not
            // skip closing the others.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getChannelFromFile(Context context) {
        String filepath = getDataChlDirectory(context);
        Properties ps = new Properties();
        InputStream inputstream = null;
        String channelID = "";
        try {
            inputstream = new FileInputStream(filepath);
            // Properties.load parses key=value lines, so the copied entry must use that format; if
            // opening or parsing fails, channelID keeps its initial "".
            ps.load(inputstream);
            channelID = ps.getProperty(CHANNEL_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return channelID;
    }

    public static String getInsideChannelFromFile(Context context) {
        // Like the other two readers, this opens and parses the file again on every call; nothing
        // is cached between calls.
        String filepath = getDataChlDirectory(context);
        Properties ps = new Properties();
        InputStream inputstream = null;
        String insidechannelID = "";
        try {
            inputstream = new FileInputStream(filepath);
            ps.load(inputstream);
            // As in getChannelFromFile, this gives null for a missing key and "" for a missing or
            // unreadable file.
            insidechannelID = ps.getProperty(INSIDE_CHANNEL_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return insidechannelID;
    }

    public static String getAdvertidFromFile(Context context) {
        String filepath = getDataChlDirectory(context);
        Properties ps = new Properties();
        InputStream inputstream = null;
        String advertId = "";
        try {
            inputstream = new FileInputStream(filepath);
            ps.load(inputstream);
            advertId = ps.getProperty(ADVERTID_KEY);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return advertId;
    }

    private static String getDataChlDirectory(Context context) {
        String strPath = "";
        StringBuffer sb = new StringBuffer();
        try {
            // Builds <files dir>/<channel_file>; if getFilesDir fails, "" is returned, so the
            // later open in saveChannelFile and in the readers throws and falls into their catch
            // blocks.
            strPath = sb.append(context.getFilesDir().getAbsolutePath())
                    .append(File.separator).append(channel_file).toString();
        } catch (Exception e) {
            strPath = "";
            e.printStackTrace();
        }

        return strPath;
    }

    /**
     * Names both the META-INF entry in the APK and its copy in the files directory, so changing it
     * moves both at once.
     */
    private static String channel_file = "yy_adcenter3.properties";

    /**
     * Property keys read from the copied file, one for each reader method.
     */
    private static String CHANNEL_KEY = "Adcenter.channel";

    private static String INSIDE_CHANNEL_KEY = "Adcenter.sdksource";

    private static String ADVERTID_KEY = "Adcenter.advertId";

    /**
     * 判断是否为空
     * 
     * @param text
     * @return 为null或长度为0时返回true
     */
    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Toast.LENGTH_SHORT
     * 
     * @param msg
     */
    public static void toast(final String msg) {

        // The Toast is created and shown inside the Runnable given to TModule.runAsync, and the
        // context is fetched from ProxySdk when the Runnable runs, not when toast is called.
        TModule.runAsync(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProxySdk.createIntance().getContext(), msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 是否是可用网络
     * 
     * @return
     */
    public static boolean isNetworkConnected() {
        // Same logic as the overload below, but it uses the context held by ProxySdk instead of
        // one passed in.
        ConnectivityManager cm = (ConnectivityManager) ProxySdk.createIntance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }

        // Only CONNECTED counts, so a network that is still CONNECTING, or having no active
        // network, gives false.
        return NetworkInfo.State.CONNECTED == ni.getState();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }

        return NetworkInfo.State.CONNECTED == ni.getState();
    }
    
    public static boolean isDebugMode(Context context){
    	boolean result = false;
    	if (context != null) {
    		PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(context.getPackageName() , PackageManager.GET_META_DATA);

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} 

			// FLAG_DEBUGGABLE reflects the installed app's android:debuggable setting; a null
			// context or a failed lookup gives false.
			if ((appInfo != null) && ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0)) {
				result = true;
			}
    	}
    	
    	return result;
    }

    /**
     * 获取网络状态
     * 
     * @param context
     * @return
     */
    public static int getNetworkType(Context context) {
        // The same codes as NetworkType; the stats SDK holds the mapping.
        return GetCommonInfoUtil.getNetWorkType(context);
    }

    /**
     * 返回SIM卡所属运营商
     * 
     * @param context
     * @return
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Returns the SIM's raw MCC+MNC digit string as TelephonyManager reports it.
        return telephonyManager.getSimOperator();
    }

    /**
     * 得到SIM卡运营商的国家码和网络码
     * 
     * @param context
     * @return 国家码:网络码，无法获取时为"unkown"
     * 
     */
    public static String getMobileOpe(Context context) {
        String sim = getSimOperator(context);

        String key = "unkown";
        // Example: "12345" becomes "123:45", and a 6-digit "123456" also becomes "123:45" because
        // only two network-code digits are kept; null or shorter input gives the literal "unkown".
        if (null != sim && sim.length() >= 5) {
            key = sim.substring(0, 3) + ":" + sim.substring(3, 5);
        }

        return key;
    }

    /**
     * 格式化文件大小
     * 
     * @param fileS
     *            需要格式化的文件大小
     * @return 格式化后的文件大小，格式为xx B xx K xx M XX G
     */
    public static String formatApkSize(long fileS) {
        String fileSizeStr = "";
        // Bytes and kilobytes are printed as truncated whole numbers, e.g. 1500 gives "1 K";
        // megabytes and gigabytes get two decimals.
        if (fileS < 1024) {
            fileSizeStr = fileS + "";
            fileSizeStr = fileSizeStr + " B";
        } else if (fileS < 1024 * 1024) {
            fileSizeStr = (fileS / 1024) + "";
            fileSizeStr = fileSizeStr + " K";
        } else if (fileS < 1024 * 1024 * 1024) {
            long fs = fileS / (1024 * 1024);
            // pointF is the remainder below one whole megabyte; for example, 1572864 gives fs = 1
            // and pointF = 524288, so 1 + 0.5 prints as "1.50 M".
            long pointF = (fileS - fs * 1024 * 1024);
            // String.format uses the default locale, so the decimal separator follows it, giving
            // "1,50 M" in some locales.
            fileSizeStr = String.format("%.2f M", fs + (float) pointF
                    / (1024 * 1024));
        } else {
            // 1024 * 1024 * 1024 still fits in an int, and the long fileS and fs keep the division
            // and the remainder in long arithmetic.
            long fs = fileS / (1024 * 1024 * 1024);
            long pointF = (fileS - fs * 1024 * 1024 * 1024);

            fileSizeStr = String.format("%.2f G", fs + (float) pointF
                    / (1024 * 1024 * 1024));
        }
        return fileSizeStr;
    }

    public static int getScreenRealWidth(Activity activity) {
		Display dy=activity.getWindowManager().getDefaultDisplay();
		int width = 0;
        // 通过反射调用getRealMetrics获取屏幕真实尺寸
        DisplayMetrics dm = new DisplayMetrics();
        try {
        	@SuppressWarnings("rawtypes")
			Class disPlayClass = Class.forName("android.view.Display");
            // Any failure in the reflective lookup or the invoke is caught, and the method returns
            // a width of 0.
            Method getRealMethod = disPlayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMethod.invoke(dy, dm);
            width = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return width;
	}
	
	public static int getScreenRealHeight(Activity activity) {
		Display dy=activity.getWindowManager().getDefaultDisplay();
		int height = 0;
        // 通过反射调用getRealMetrics获取屏幕真实尺寸
        DisplayMetrics dm = new DisplayMetrics();
        try {
        	@SuppressWarnings("rawtypes")
			Class disPlayClass = Class.forName("android.view.Display");
            // Repeats the same reflective lookup as getScreenRealWidth on each call, reads
            // heightPixels, and returns 0 on any exception.
            Method getRealMethod = disPlayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMethod.invoke(dy, dm);
            height = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return height;
	}
}
