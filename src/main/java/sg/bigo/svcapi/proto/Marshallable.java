package sg.bigo.svcapi.proto;

import java.nio.ByteBuffer;

/**
 * A Marshallable can marshall/unmarshall from/to ByteBufer.
 */
public interface Marshallable {
    /**
     * Marshall this object into a byte buffer
     *
     * @param out All bytes should be put into this buffer.
     * @return out
     */
    public ByteBuffer marshall(final ByteBuffer out);

    /**
     * Unmarshall this object from an {@link ByteBuffer}.
     *
     * @param in
     * @throws InvalidProtocolData
     */
    public void unmarshall(final ByteBuffer in) throws InvalidProtocolData;


    /**
     * Number of bytes marshall writes. It should match what marshall puts into the buffer.
     */
    public int size();
}
