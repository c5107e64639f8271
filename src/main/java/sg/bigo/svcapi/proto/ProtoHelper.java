package sg.bigo.svcapi.proto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Wire helpers for {@link Marshallable} classes, little-endian. A string is a 16-bit length and its
 * UTF-8 bytes; a list or map is a 32-bit count and its items (map: key, then value). A null
 * string, list or map goes out as an empty one. Items are strings or Marshallables.
 */
public class ProtoHelper {
    /**
     * protoToByteBuffer's header: the packet's whole length, then the uri, as ints.
     */
    public static final int HEADER_SIZE = 8;

    public static int calcMarshallSize(String str) {
        return 2 + (str == null ? 0 : str.getBytes(StandardCharsets.UTF_8).length);
    }

    public static int calcMarshallSize(Collection<?> data) {
        int size = 4;
        if (data != null) {
            for (Object item : data) {
                size += calcItemSize(item);
            }
        }
        return size;
    }

    public static int calcMarshallSize(Map<?, ?> data) {
        int size = 4;
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                size += calcItemSize(entry.getKey()) + calcItemSize(entry.getValue());
            }
        }
        return size;
    }

    private static int calcItemSize(Object item) {
        if (item instanceof Marshallable) {
            return ((Marshallable) item).size();
        }
        return calcMarshallSize((String) item);
    }

    public static ByteBuffer marshall(ByteBuffer bb, String str) {
        byte[] bytes = str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
        bb.putShort((short) bytes.length);
        bb.put(bytes);
        return bb;
    }

    public static ByteBuffer marshall(ByteBuffer bb, Collection<?> data, Class<?> itemClass) {
        bb.putInt(data == null ? 0 : data.size());
        if (data != null) {
            for (Object item : data) {
                marshallItem(bb, item);
            }
        }
        return bb;
    }

    public static ByteBuffer marshall(ByteBuffer bb, Map<?, ?> data, Class<?> valueClass) {
        bb.putInt(data == null ? 0 : data.size());
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                marshallItem(bb, entry.getKey());
                marshallItem(bb, entry.getValue());
            }
        }
        return bb;
    }

    private static void marshallItem(ByteBuffer bb, Object item) {
        if (item instanceof Marshallable) {
            ((Marshallable) item).marshall(bb);
        } else {
            marshall(bb, (String) item);
        }
    }

    public static String unMarshallShortString(ByteBuffer bb) {
        byte[] bytes = new byte[bb.getShort() & 0xFFFF];
        bb.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Items are added to out; with a null out they are read and dropped.
     */
    public static <T> void unMarshall(ByteBuffer bb, Collection<T> out, Class<T> itemClass) throws InvalidProtocolData {
        int count = bb.getInt();
        for (int i = 0; i < count; i++) {
            T item = unMarshallItem(bb, itemClass);
            if (out != null) {
                out.add(item);
            }
        }
    }

    public static <K, V> void unMarshall(ByteBuffer bb, Map<K, V> out, Class<K> keyClass, Class<V> valueClass) throws InvalidProtocolData {
        int count = bb.getInt();
        for (int i = 0; i < count; i++) {
            K key = unMarshallItem(bb, keyClass);
            V value = unMarshallItem(bb, valueClass);
            if (out != null) {
                out.put(key, value);
            }
        }
    }

    private static <T> T unMarshallItem(ByteBuffer bb, Class<T> itemClass) throws InvalidProtocolData {
        if (itemClass == String.class) {
            return itemClass.cast(unMarshallShortString(bb));
        }
        T item;
        try {
            item = itemClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InvalidProtocolData(e);
        }
        ((Marshallable) item).unmarshall(bb);
        return item;
    }

    /**
     * A heap buffer of exactly the header and the marshalled proto, at position 0.
     */
    public static ByteBuffer protoToByteBuffer(int uri, Marshallable proto) {
        int length = HEADER_SIZE + proto.size();
        ByteBuffer bb = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(length);
        bb.putInt(uri);
        proto.marshall(bb);
        bb.flip();
        return bb;
    }
}
