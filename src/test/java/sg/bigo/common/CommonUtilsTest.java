/*
 * Exercises the sg.bigo.common utilities under Robolectric, one test per utility class. Each test
 * asserts what callers rely on: round trips for the ciphers and time formats, delivery counts for
 * broadcasts, byte counts from shadowed file-system stats, and results read from shadowed system
 * properties.
 */
package sg.bigo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.getkeepsafe.relinker.MissingLibraryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The utilities as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with AppUtils holding the Robolectric
        // application.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cryptRoundTrips() {
        // The 30-byte plaintext is not a multiple of the 16-byte AES block, so the round trip also
        // checks padding; the 16-byte key means AES-128.
        byte[] text = "sixteen byte msg and some more".getBytes();
        byte[] key = "0123456789abcdef".getBytes();
        byte[] aes = CryptUtils.encryptAes(text, key);
        assertFalse(Arrays.equals(text, aes));
        assertArrayEquals(text, CryptUtils.decryptAes(aes, key));
        // A wrong key yields null rather than an exception.
        assertNull(CryptUtils.decryptAes(aes, "fedcba9876543210".getBytes()));

        // Sixteen bytes are two 8-byte Blowfish blocks, and the IV is one block, 8 bytes, long.
        byte[] block = "8 bytes!8 bytes!".getBytes();
        byte[] iv = "initvect".getBytes();
        byte[] blowfish = CryptUtils.encryptBlowfish("secret", iv, block);
        assertArrayEquals(block, CryptUtils.decryptBlowfish("secret", iv, blowfish));

        // TEA takes a 128-bit key as four ints, and decrypting must be given the same round count
        // used to encrypt.
        int[] teaKey = {1, 2, 3, 4};
        for (int rounds : new int[]{16, 32}) {
            byte[] tea = CryptUtils.encryptTea(block, teaKey, rounds);
            assertFalse(Arrays.equals(block, tea));
            assertArrayEquals(block, CryptUtils.decryptTea(tea, teaKey, rounds));
        }
    }

    @Test
    public void timeFormatsAndParses() {
        // 3725000 ms is 1 h 2 min 5 s, giving zero-padded 01:02:05; parsing returns milliseconds
        // by default and 3725 when asked for seconds.
        assertEquals("01:02:05", TimeUtils.formatTime(3725000));
        assertEquals(3725000, TimeUtils.parseTime("01:02:05"));
        assertEquals(3725, TimeUtils.parseTime("01:02:05", TimeUtils.TimeUnit.SECOND));
        long when = 1700000000000L;
        // The instant is a whole number of seconds, so a seconds-precision pattern loses nothing
        // and parsing restores it exactly.
        assertEquals(when, TimeUtils.parseClockTime(TimeUtils.formatClockTime(when, "yyyy-MM-dd HH:mm:ss")));
        // The month is passed as 3 and printed as 03, so the argument is 1-based.
        assertEquals("2023-03-04 05:06:07", TimeUtils.getDateTimeStr(2023, 3, 4, 5, 6, 7));
    }

    // internal actions go with the app's permission and reach receivers registered for them
    @Test
    public void internalBroadcastReachesItsReceiverOnce() {
        BroadcastUtils.registerInternalActions("com.duowan.yyh5new.action.");
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.duowan.yyh5new.action.PING");
        BroadcastUtils.registerReceiver(receiver, filter);
        assertNull(BroadcastUtils.registerReceiver(receiver, filter));
        assertTrue(BroadcastUtils.hasRegistered(receiver));

        BroadcastUtils.sendBroadcast(new Intent("com.duowan.yyh5new.action.PING"));
        // Delivery is queued on the main looper; idling it runs onReceive before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.duowan.yyh5new.action.PING"), got);

        BroadcastUtils.unregisterReceiver(receiver);
        BroadcastUtils.sendBroadcast(new Intent("com.duowan.yyh5new.action.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the second broadcast is not delivered, so the list still holds one
        // action.
        assertEquals(1, got.size());
        assertFalse(BroadcastUtils.hasRegistered(receiver));
    }

    @Test
    public void storageSpaceComesFromTheMountedVolume() {
        // Shadows the data directory with 100 blocks in all, 10 free and 10 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        // ShadowStatFs reports 4096-byte blocks, so total space is 409600 bytes and available
        // space is 40960 bytes.
        long block = 4096;
        assertEquals(100 * block, StorageUtils.getInternalStorageSpace());
        assertTrue(StorageUtils.hasStorageSpace(10 * block));
        // One byte over the available 40960 fails, so the bound is inclusive.
        assertFalse(StorageUtils.hasStorageSpace(10 * block + 1));
    }

    @Test
    public void stringChecks() {
        assertTrue(StringUtils.isEmptyOrAllSpace(" \t\n"));
        assertFalse(StringUtils.isEmptyOrAllSpace(" a "));
        assertEquals("abc", StringUtils.replaceBlank(" a b\tc\n"));
        assertTrue(StringUtils.isAllEN("Hello World"));
        // A digit makes isAllEN false, while the space in Hello World does not.
        assertFalse(StringUtils.isAllEN("a1"));
        assertTrue(StringUtils.isFirstLetterUpper("Ab"));
        assertTrue(StringUtils.isFirstLetterAlpha("b1"));
        assertFalse(StringUtils.isFirstLetterAlpha("1b"));
    }

    // a library missing from the system loader goes to ReLinker, whose error reaches the caller
    @Test
    public void missingNativeLibraryFailsThroughReLinker() {
        try {
            SystemUtils.loadLibrary("no_such_native_lib");
            fail("loaded a library that does not exist");
        } catch (MissingLibraryException expected) {
            // The exception message doubles as the assertion message, so a failure shows what
            // ReLinker reported.
            assertTrue(expected.getMessage(), expected.getMessage().contains("no_such_native_lib"));
        }
    }

    @Test
    public void architectureFromSystemProperties() {
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "arm64-v8a");
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86_64");
        // A non-empty 64-bit ABI list gives the 64-bit type, and x86 detection follows
        // ro.product.cpu.abi: changing only that property flips the result.
        assertEquals(ArchitectureUtils.CPU_ARCHITECTURE_TYPE_64, ArchitectureUtils.getArchType());
        assertTrue(ArchitectureUtils.checkIfCPUx86());
        ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");
        assertFalse(ArchitectureUtils.checkIfCPUx86());
    }
}
