/*
 * Registration record: the StaticsInfo fields followed by countryCode, routed by
 * BIGO_REGISTER_URI.
 */
package sg.bigo.sdk.blivestat.base.event;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class BigoRegister extends StaticsInfo implements Serializable {

    private static final long serialVersionUID = -5517855347923764148L;

    @Override
    public int uri() {
        // Looked up on each call, so it follows any URI rebuild done by initAppKey.
        return BaseEventURI.BIGO_REGISTER_URI;
    }

    @Override
    public int size() {
        // Covers the parent's fields plus the encoded country code, the same bytes marshall
        // produces.
        return super.size() + ProtoHelper.calcMarshallSize(countryCode);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // The parent is written first; unmarshall relies on that order when it reads.
        super.marshall(out);
        ProtoHelper.marshall(out, countryCode);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        // Parses the country code last and maps a buffer underflow to InvalidProtocolData.
        try {
            countryCode = ProtoHelper.unMarshallShortString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" BigoRegister { : country=").append(countryCode).append("}").append(super.toString());
        return sb.toString();
    }

}
