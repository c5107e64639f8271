/*
 * Decides whether the device is 64-bit, and whether its primary ABI mentions x86, from system
 * properties read through reflection and from files on disk. getArchType tries three checks in
 * order and stops at the first that says 64-bit: a non-empty ro.product.cpu.abilist64 property,
 * then the first line of /proc/cpuinfo, then the ELF class byte of libc under /system/lib and
 * /system/lib64. Each failure, such as a missing file, a failed reflective call or a short read,
 * is absorbed and treated as not 64-bit, so the result falls back to "32".
 */
package sg.bigo.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * utils for detect the system architecture 32bit/64bit
 */
public class ArchitectureUtils {

    private static final String TAG = "ArchitectureUtil";
    public static final String CPU_ARCHITECTURE_TYPE_64 = "64";
    public static final String CPU_ARCHITECTURE_TYPE_32 = "32";
    /**
     * Every debug log below is gated on this flag, and as initialized none of them print.
     */
    private static boolean LOGENABLE = false;

    /**
     * CPU的64bit属性
     */
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";

    /**
     * ELFCLASS32
     */
    private static final int ELFCLASS32 = 1;
    /**
     * ELFCLASS64
     */
    private static final int ELFCLASS64 = 2;
    /**
     * 找到64bit的 index
     */
    private static final int EI_CLASS = 4;
    /**
     * libc.so的路径
     */
    private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
    /**
     * libc64.so的路径
     */
    private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";

    //TODO: this is not a good method to check whether the CPU is x86
    public static boolean checkIfCPUx86() {
        // The "arm" default survives only when the reflective property read throws; an unset
        // property yields an empty string, which does not contain "x86".
        String cpuAbi = "arm";
        cpuAbi = getSystemProperty("ro.product.cpu.abi", cpuAbi);
        // This is a substring match, so both "x86" and "x86_64" return true.
        if (cpuAbi.contains("x86")) {
            return true;
        }
        return false;
    }


    /**
     * 先判断 CPU_ARCHITECTURE_KEY_64
     * 再判断PROC_CPU_INFO_PATH属性是否包含64
     * 再判断SYSTEM_LIB_C_PATH/SYSTEM_LIB_C_PATH_64路径下是否有64bit的so
     *
     * @return “64”  OR   “32”
     */
    public static String getArchType() {
        // Any non-empty value counts as 64-bit; its contents are not parsed.
        String cpuAbiList64 = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
        if (cpuAbiList64.length() > 0) {
            if (LOGENABLE) Log.d(TAG, "CPU arch is 64bit");
            return CPU_ARCHITECTURE_TYPE_64;
        }

        if (isCPUInfo64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }

        if (isLibc64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }

        if (LOGENABLE) Log.d(TAG, "return cpu DEFAULT 32bit!");
        return CPU_ARCHITECTURE_TYPE_32;
    }

    /**
     * 读取/proc/cpuinfo的第一行，检查是否包含 "arch64"
     */
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";

    private static boolean isCPUInfo64() {
        // A missing file is reported as not 64-bit rather than as an error.
        File procInfoFile = new File(PROC_CPU_INFO_PATH);
        if (!procInfoFile.exists()) {
            return false;
        }

        InputStream in = null;
        BufferedReader reader = null;
        try {

            in = new FileInputStream(procInfoFile);
            reader = new BufferedReader(new InputStreamReader(in), 512);
            // Only the first line is read; later lines of the file are never examined.
            String value = reader.readLine();

            // Lowercasing with Locale.US keeps the match independent of the device locale, so a
            // first line such as "Processor : AArch64 Processor rev 4" becomes "processor :
            // aarch64 processor rev 4" and matches.
            if (value != null && value.length() > 0
                    && value.toLowerCase(Locale.US).contains("arch64")) {
                if (LOGENABLE) Log.d(TAG, PROC_CPU_INFO_PATH + " contains is arch64");
                return true;
            } else {
                if (LOGENABLE) Log.d(TAG, PROC_CPU_INFO_PATH + " is not arch64");
                return false;
            }

        } catch (Throwable t) {
            // Any read failure, Errors included, is swallowed here and falls through to return
            // false.
            if (LOGENABLE) Log.d(TAG, "read " + PROC_CPU_INFO_PATH + " error = " + t.toString());
        } finally {
            // The reader is closed before the raw stream, and each close has its own try, so one
            // failing close does not skip the other.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * /system/lib/libc.so/system/lib64/libc.so 判断是否是64Bit
     *
     * @return true : 64 one of this file or those two are true. this is 64bit
     */
    private static boolean isLibc64() {

        // The /system/lib copy is checked first, and a 64-bit ELF there is enough on its own to
        // return true.
        File systemLib = new File(SYSTEM_LIB_C_PATH);
        if (systemLib.exists()) {
            byte[] buffer = readELFHeaderIdentArray(systemLib);
            if (buffer != null) {
                // Byte 4 of the 16-byte e_ident array holds the ELF class, 1 for 32-bit and 2 for
                // 64-bit, so any value other than 2 moves on to the next file.
                byte elfClass = buffer[EI_CLASS];
                if (elfClass == ELFCLASS64) {
                    if (LOGENABLE) Log.d(TAG, SYSTEM_LIB_C_PATH + " is 64bit");
                    return true;
                }
            }
        }

        // If neither file exists, neither can be read, or neither reports class 2, the method
        // returns false.
        File system64Lib = new File(SYSTEM_LIB_C_PATH_64);
        if (system64Lib.exists()) {
            byte[] buffer = readELFHeaderIdentArray(system64Lib);
            if (buffer != null) {
                byte elfClass = buffer[EI_CLASS];
                if (elfClass == ELFCLASS64) {
                    if (LOGENABLE) Log.d(TAG, SYSTEM_LIB_C_PATH_64 + " is 64bit");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * use reflect to get a system property
     *
     * @param key          key string
     * @param defaultValue default value return when excption
     * @return system property value , return defaultValue if the getValue failed
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method method = clazz.getMethod("get", String.class, String.class);
            // On success the property value replaces defaultValue. Because "" is passed as the
            // fallback, an unset key returns an empty string rather than the caller's default,
            // which comes back only if reflection throws.
            defaultValue = (String) method.invoke(clazz, key, "");
        } catch (Exception e) {
            if (LOGENABLE) Log.d(TAG, "key = " + key + ", error = " + e.getMessage());
        }

        if (LOGENABLE) Log.d(TAG, key + " = " + defaultValue);
        return defaultValue;
    }

    /**
     * 读取.so的头，拿到Elf的e_indent结构的4byte，判断是64bit还是32bit
     *
     * @param aFile libc.so文件， 可以是/system/lib/libc.so /system/lib64/libc.so
     * @return indent byte[] OR null
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static byte[] readELFHeaderIdentArray(File aFile) {

        if (aFile != null && aFile.exists()) {

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(aFile);
                // The buffer matches the 16-byte e_ident array that opens every ELF file.
                final byte[] eIdent = new byte[16];
                // Only one read is made, so if it returns fewer than 16 bytes, from a short file
                // or a partial read, the method returns null.
                int len = inputStream.read(eIdent, 0, 16);
                if (len == 16) {
                    return eIdent;
                } else {
                    if (LOGENABLE) {
                        Log.e(TAG, "Error: e_indent lenght should be " + 16
                                + ", but actual is " + len);
                    }
                }
            } catch (Throwable ex) {
                // Errors opening or reading the file are swallowed, and null is returned so that
                // callers skip this file.
                if (LOGENABLE) Log.e(TAG, "Error:" + ex.toString());
            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

}
