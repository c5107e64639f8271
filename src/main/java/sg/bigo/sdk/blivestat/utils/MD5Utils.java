/*
 * Computes MD5 digests of byte arrays, strings and files as lowercase hex strings, and converts
 * hex text back to bytes. Both digest paths go through bytesToHexString. Failures are logged and
 * give an empty string instead of throwing, while a null string or File returns null.
 * hexStringToBytes relies on the 128-entry table filled in the static block.
 */
package sg.bigo.sdk.blivestat.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sg.bigo.sdk.blivestat.log.StatLog;

public class MD5Utils {
    private static final String TAG = "MD5";

    public static String md5(byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md = digest.digest(data);
            sb.append(bytesToHexString(md));
        } catch (Exception e) {
            StatLog.e(TAG, "md5 " + e);
        }
        return sb.toString();
    }

    public static String md5(String source) {
        if (source == null) {
            return null;
        }
        // getBytes() uses the platform default charset, so the digest depends on that encoding for
        // non-ASCII text.
        return md5(source.getBytes());
    }

    public static String fileMd5(String filename) {
        return fileMd5(new File(filename));
    }

    public static String fileMd5(File file) {
        if (file == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Reads in 8 KB chunks so the whole file is never held in memory, and feeds only the
            // `length` bytes actually read into the digest.
            byte[] buf = new byte[1024 * 8];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int length = -1;
            while ((length = fis.read(buf)) != -1) {
                digest.update(buf, 0, length);
            }
            byte[] md = digest.digest();
            sb.append(bytesToHexString(md));
        } catch (FileNotFoundException e) {
            StatLog.e(TAG, "fileMd5 " + e);
        } catch (NoSuchAlgorithmException e) {
            StatLog.e(TAG, "fileMd5 " + e);
        } catch (IOException e) {
            StatLog.e(TAG, "fileMd5 " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each byte is masked to 0..255 and zero-padded to two hex digits. For example, -1 becomes
     * "ff" and 10 becomes "0a", so a 16-byte MD5 gives 32 characters.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (v < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Indexed by character code: '0'..'9' map to 0..9, and 'a'..'f' and 'A'..'F' map to 10..15.
     */
    private static final byte[] ASCII;

    static {
        byte[] bytes = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        // Lookup table for every 7-bit character; non-hex characters map to 0.
        ASCII = new byte[128];
        for (int i = 0; i < bytes.length; i++) {
            ASCII[bytes[i]] = (byte) i;
        }
        // Uppercase digits copy the lowercase values, so hex input of either case decodes the
        // same.
        ASCII['A'] = ASCII['a'];
        ASCII['B'] = ASCII['b'];
        ASCII['C'] = ASCII['c'];
        ASCII['D'] = ASCII['d'];
        ASCII['E'] = ASCII['e'];
        ASCII['F'] = ASCII['f'];
    }

    /**
     * Example: "0A 1f" gives {0x0A, 0x1F}, and "0 A" also gives 0x0A, since whitespace is skipped
     * before each nibble. Each output byte takes two hex digits, high nibble first. Characters
     * below 128 that are not hex digits map to 0.
     */
    public static byte[] hexStringToBytes(String s) {
        int i = 0;
        int len = s.length();

        // Trim trailing spaces.
        while (len > 0 && isSpace(s.charAt(len - 1))) {
            len--;
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (i < len) {
            // Skip leading spaces.
            while (i < len && isSpace(s.charAt(i))) {
                i++;
            }

            int d = ASCII[s.charAt(i++)] << 4;

            // Skip inter-byte spaces.
            while (i < len && isSpace(s.charAt(i))) {
                i++;
            }

            d |= ASCII[s.charAt(i++)];
            // ByteArrayOutputStream.write keeps the low 8 bits. d is at most 0xF0 | 0x0F = 0xFF.
            buf.write(d);
        }

        return buf.toByteArray();
    }

    public static boolean isSpace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }
}
