/*
 * Wraps javax.crypto ciphers and a hand-written TEA block routine behind static helpers. encrypt
 * and decrypt build key and IV specs and a Cipher on each call, then run doFinal. The Blowfish and
 * AES wrappers supply the algorithm, transformation and IV, and turn any failure into null. The
 * TEA entry points zero-pad input to 8-byte blocks and call the private block routines once per
 * block through shared little-endian buffers.
 */
package sg.bigo.common;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptography utils
 */
public class CryptUtils {
    private static final String TAG = "CryptUtils";

    /**
     * With NoPadding, Blowfish input must already be a multiple of the 8-byte block size, or
     * doFinal throws and the wrappers below return null.
     */
    private static final String BLOWFISH_TRANSFORMATION = "Blowfish/CBC/NoPadding";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String BLOWFISH = "Blowfish";

    /**
     * A fresh Cipher is obtained and initialised per call, so no cipher state carries over between
     * calls; a key or IV of the wrong size surfaces as an exception from init.
     */
    public static byte[] encrypt(byte[] in, byte[] key, String algorithmStr, byte[] iv, String transformation) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithmStr);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(in);
    }

    public static byte[] decrypt(byte[] in, byte[] key, String algorithmStr, byte[] iv, String transformation) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithmStr);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(in);
    }

    @Nullable
    public static byte[] encryptBlowfish(String key, byte[] iv, byte[] bytes) {
        try {
            // The key string becomes bytes through the platform default charset.
            return encrypt(bytes, key.getBytes(), BLOWFISH, iv, BLOWFISH_TRANSFORMATION);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static byte[] decryptBlowfish(String key, byte[] iv, byte[] bytes) {
        try {
            return decrypt(bytes, key.getBytes(), BLOWFISH, iv, BLOWFISH_TRANSFORMATION);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static byte[] encryptAes(byte[] bytesEn,byte [] bytesKey) {
        byte[] ivBuffer = null;
        try {
            // These 16 ASCII bytes match the 16-byte AES block, and decryptAes uses the same
            // bytes, so only the key has to agree between the two.
            ivBuffer = "1234567890123456".getBytes("ASCII");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if (ivBuffer != null) {
            try {
                return encrypt(bytesEn, bytesKey, "AES", ivBuffer, AES_TRANSFORMATION);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static byte[] decryptAes(byte[] bytesEn,byte [] bytesKey) {
        byte[] ivBuffer = null;
        try {
            ivBuffer = "1234567890123456".getBytes("ASCII");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if (ivBuffer != null) {
            try {
                return decrypt(bytesEn, bytesKey, "AES", ivBuffer, AES_TRANSFORMATION);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public static byte[] encryptTea(byte[] v, int[] k, int N) {
        // The key must be exactly four ints and N a multiple of 8; otherwise an empty array comes
        // back instead of an exception.
        if (v == null || k == null || k.length != 4 || N % 8 != 0) {
            return new byte[0];
        }
        int len = v.length;
        // Rounds up to whole 8-byte blocks: 13 bytes become 16, 16 stay 16, and the extra bytes
        // are the zeros ByteBuffer.allocate starts with.
        if ((len % 8) != 0) {
            len += 8 - (v.length % 8);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // put advances the position, so the buffer is rewound before blocks are read from the
        // start.
        byteBuffer.put(v);
        ((Buffer) byteBuffer).rewind();
        ByteBuffer outBuffer = ByteBuffer.allocate(len);
        outBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int i = 0;
        // Each call consumes 8 bytes of byteBuffer and appends 8 to outBuffer, so the buffer
        // positions track the block index.
        while (i < len) {
            encryptTea(byteBuffer, outBuffer, k, N);
            i += 8;
        }
        return outBuffer.array();
    }

    public static byte[] decryptTea(byte[] v, int[] k, int N) {
        if (v == null || k == null || k.length != 4 || N % 8 != 0) {
            return new byte[0];
        }
        int len = v.length;
        if ((len % 8) != 0) {
            len += 8 - (v.length % 8);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(v);
        ((Buffer) byteBuffer).rewind();
        ByteBuffer outBuffer = ByteBuffer.allocate(len);
        outBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int i = 0;
        while (i < v.length) {
            decryptTea(byteBuffer, outBuffer, k, N);
            i += 8;
        }
        return outBuffer.array();
    }

    private static void encryptTea(ByteBuffer inBuffer, ByteBuffer outBuffer, int[] k, int N) {
        int sum = 0;
        int delta = 0x9e3779b9;
        int y;
        int z;
        int a, b, c, d;

        a = k[0];
        b = k[1];
        c = k[2];
        d = k[3];
        y = inBuffer.getInt();
        z = inBuffer.getInt();

        for (int n = 0; n < N; n++) {
            sum += delta;
            // Since + binds tighter than ^, this is ((z << 4) + a) ^ (z + sum) ^ ((z >>> 5) + b),
            // with int arithmetic wrapping.
            y += (z << 4) + a ^ z + sum ^ (z >>> 5) + b;
            z += (y << 4) + c ^ y + sum ^ (y >>> 5) + d;
        }
        outBuffer.putInt(y);
        outBuffer.putInt(z);
    }

    private static void decryptTea(ByteBuffer inBuffer, ByteBuffer outBuffer, int[] k, int N) {
        int sum;
        int y;
        int z;
        int a, b, c, d;

        a = k[0];
        b = k[1];
        c = k[2];
        d = k[3];
        y = inBuffer.getInt();
        z = inBuffer.getInt();

        int delta = 0x9e3779b9;
        // Each decrypt round subtracts delta once, so sum must start where the encryption sum
        // ended after N rounds, delta times N wrapped to 32 bits, which the else branch computes
        // directly.
        if (N == 32) {
            sum = 0xc6ef3720;
        } else if (N == 16) {
            sum = 0xe3779b90;
        } else {
            sum = delta * N;
        }

        // Rounds undo z before y, the reverse of encryptTea's order, each using the sum of the
        // matching encryption round.
        for (int n = 0; n < N; n++) {
            z -= (y << 4) + c ^ y + sum ^ (y >>> 5) + d;
            y -= (z << 4) + a ^ z + sum ^ (z >>> 5) + b;
            sum -= delta;
        }
        outBuffer.putInt(y);
        outBuffer.putInt(z);
    }
}
