/*
 * Reports whether external storage is mounted and measures total and available bytes on the
 * external and data partitions with StatFs, multiplying block size by block count. hasStorageSpace
 * checks the external partition when it is mounted and the data partition otherwise.
 */
package sg.bigo.common;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * 判断SD卡是否存在
     */
    public static boolean isExternalStorageExists() {
        try {
            // Only the exact MEDIA_MOUNTED state counts, so a read-only mount returns false, and
            // any exception also reads as not mounted.
            return Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取SD卡容量
     */
    public static long getExternalStorageSpace() {
        long total = -1;
        StatFs statFs = null;
        try {
            // If StatFs cannot be built for the path, the method returns -1, so a negative result
            // means unknown.
            statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return total;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } else {
            // Before API 18 only the int getters exist. The cast makes the multiplication long:
            // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which is beyond the int
            // range.
            total = (long) statFs.getBlockSize() * statFs.getBlockCount();
        }
        return total;
    }

    /**
     * 获取SD卡剩余容量
     */
    public static long getExternalStorageRemainSpace() {
        long remain = -1;
        StatFs statFs = null;
        try {
            statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return remain;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            remain = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            remain = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return remain;
    }

    /**
     * 获取内部存储容量
     */
    public static long getInternalStorageSpace() {
        long total = -1;
        // Built without a try, so a StatFs failure here throws instead of returning -1.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } else {
            total = (long) statFs.getBlockSize() * statFs.getBlockCount();
        }
        return total;
    }

    /**
     * 获取内部存储剩余容量
     */
    public static long getInternalStorageRemainSpace() {
        long remain = -1;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            remain = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            remain = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return remain;
    }

    public static boolean hasStorageSpace(long size) {
        if (isExternalStorageExists()) {
            // If the external read fails with -1, any non-negative size is reported as not
            // fitting.
            return size <= getExternalStorageRemainSpace();
        } else {
            return size <= getInternalStorageRemainSpace();
        }
    }
}
