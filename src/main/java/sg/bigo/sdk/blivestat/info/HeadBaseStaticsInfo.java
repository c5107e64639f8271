/*
 * Extends the StaticsInfo layout with a mobile country code, the SDK level and the OS release,
 * appended after the parent's fields; it can only be written, never read back.
 */
package sg.bigo.sdk.blivestat.info;

import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.ProtoHelper;

public class HeadBaseStaticsInfo extends StaticsInfo {
    public int mcc;
    public byte sdkversion;
    public String rom;

    @Override
    public int size() {
        // 5 covers the 4-byte int mcc plus the 1-byte sdkversion.
        return super.size() + 5 + ProtoHelper.calcMarshallSize(rom);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buffer) {
        super.marshall(buffer);
        // Written after every parent field, in the same order size counts them.
        buffer.putInt(mcc);
        buffer.put(sdkversion);
        ProtoHelper.marshall(buffer, rom);
        return buffer;
    }

    @Override
    public void unmarshall(ByteBuffer in) {
        throw new UnsupportedOperationException("HeadBaseStaticsInfo do not support unmarshall.");
    }

    @Override
    public String toString() {
        return "HeadBaseStaticsInfo{" +
                "mcc=" + mcc +
                ", sdkversion=" + sdkversion +
                ", rom=" + rom +
                '}' + super.toString();
    }
}
