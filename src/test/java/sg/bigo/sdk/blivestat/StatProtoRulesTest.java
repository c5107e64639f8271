/*
 * For each of twelve record types, this test builds one instance with its fields unset and one
 * with every field set, serialises it with ProtoHelper.protoToByteBuffer, and checks that the
 * buffer is exactly HEADER_SIZE plus size() long. Every type except HeadBaseStaticsInfo is then
 * decoded into a new instance through StatTestSupport.decode and serialised again, and the two
 * byte arrays must match. fill sets values by reflection across the class hierarchy, so inherited
 * fields are covered too.
 */
package sg.bigo.sdk.blivestat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.base.event.BigoDailyReport;
import sg.bigo.sdk.blivestat.base.event.BigoInstall;
import sg.bigo.sdk.blivestat.base.event.BigoLogin;
import sg.bigo.sdk.blivestat.base.event.BigoRegister;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.HelloCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.IndigoCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.LikeCommonStats;
import sg.bigo.sdk.blivestat.info.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.HeadBaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.IInfo;
import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * The sender stores and posts exactly the bytes protoToByteBuffer makes from size() and
 * marshall(): every record type must write what it counts and read back what it wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class StatProtoRulesTest {

    @Test
    public void everyRecordWritesItsSizeAndReadsBackWhatItWrote() throws Exception {
        // Each type is built through getDeclaredConstructor().newInstance(), so any type added
        // here needs an accessible no-argument constructor.
        List<Class<? extends IInfo>> types = Arrays.asList(BaseStaticsInfo.class, StaticsInfo.class,
                HeadBaseStaticsInfo.class, BigoInstall.class, BigoLogin.class, BigoRegister.class,
                BigoDailyReport.class, BigoCommonEvent.class, BigoCommonStats.class, HelloCommonStats.class,
                LikeCommonStats.class, IndigoCommonStats.class);
        for (Class<? extends IInfo> type : types) {
            // Unset fields (null strings, lists and maps go out empty), then every field set.
            for (boolean filled : new boolean[]{false, true}) {
                String name = type.getSimpleName() + (filled ? " filled" : " empty");
                IInfo record = type.getDeclaredConstructor().newInstance();
                if (filled) {
                    fill(record);
                }
                // The record's own uri() goes into the header, which is what the uri comparison at
                // decode time checks against.
                ByteBuffer bb = ProtoHelper.protoToByteBuffer(record.uri(), record);
                // A size() that undercounts or overcounts what marshall() writes shows up here as
                // a different limit, with the record's name and state in the message.
                assertEquals(name, ProtoHelper.HEADER_SIZE + record.size(), bb.limit());
                // The buffer must be allocated to exactly the written length, because array()
                // below compares the whole backing array and spare capacity would add trailing
                // bytes.
                assertEquals(name, bb.capacity(), bb.limit());
                if (record instanceof HeadBaseStaticsInfo) {
                    continue; // write-only
                }
                IInfo copy = type.getDeclaredConstructor().newInstance();
                // decode fails if the length in the header differs or bytes remain after
                // unmarshall, so a reader that consumes fewer bytes than the writer produced fails
                // here.
                assertEquals(name, record.uri(), StatTestSupport.decode(bb.array(), copy));
                // Re-serialising the copy must reproduce every byte, which catches a field read
                // into the wrong place or dropped on the way back.
                assertArrayEquals(name, bb.array(), ProtoHelper.protoToByteBuffer(copy.uri(), copy).array());
            }
        }
    }

    /** Every public field gets a value; strings are not ASCII, so bytes and chars differ. */
    private static void fill(Object record) throws Exception {
        // Walking the superclasses up to Object also fills public fields declared in base classes
        // such as BaseStaticsInfo.
        for (Class<?> c = record.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !Modifier.isPublic(mod)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    // The non-ASCII prefix makes the UTF-8 byte length differ from the character
                    // count, so a size() that counts characters fails the length check.
                    f.set(record, "值" + f.getName());
                } else if (t == int.class) {
                    // The value depends on the name length, so for example a field named "uid"
                    // gets 1003 and fields of different lengths differ.
                    f.setInt(record, 1000 + f.getName().length());
                } else if (t == long.class) {
                    // Bit 40 is set, so a long written or read as an int loses it; a four-letter
                    // name gives 1099511627780.
                    f.setLong(record, 1L << 40 | f.getName().length());
                } else if (t == byte.class) {
                    f.setByte(record, (byte) 1);
                } else if (t == Map.class) {
                    Map<String, String> map = new HashMap<>();
                    map.put("键" + f.getName(), "值");
                    // A second entry with a zero-length value exercises empty strings inside maps.
                    map.put("k", "");
                    f.set(record, map);
                } else if (t == List.class) {
                    BigoCommonEvent event = new BigoCommonEvent();
                    fill(event);
                    List<BigoCommonEvent> events = new ArrayList<>();
                    events.add(event);
                    events.add(new BigoCommonEvent());
                    f.set(record, events);
                }
            }
        }
        // putEventMap adds an entry through the record's own method, on top of any public map
        // field set above.
        if (record instanceof BaseStaticsInfo) {
            ((BaseStaticsInfo) record).putEventMap("事件", "值");
        }
    }
}
