package sg.bigo.sdk.blivestat.utils;

import sg.bigo.common.CryptUtils;

/**
 * AES with one key, as CryptUtils.encryptAes does it.
 */
public class AesCipher {
    private final byte[] mKey;

    public AesCipher(byte[] key) {
        mKey = key;
    }

    /**
     * Returns null when encryption fails.
     */
    public byte[] encryptByAES(byte[] data) {
        return CryptUtils.encryptAes(data, mKey);
    }
}
