/*
 * Stand-in for the maker's native signing library (sg.bigo.sdk.exchangekey), which can't be had
 * here: sign3 gives a real digest of the bytes (SHA-256), never a fixed value.
 */
package sg.bigo.sdk.exchangekey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    public static byte[] sign3(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
