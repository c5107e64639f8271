/*
 * Daily report record made of the StaticsInfo fields followed by the inherited countryCode. uri()
 * reads BIGO_DAILYREPORT_URI at call time, so an app key set earlier is honoured. size, marshall
 * and unmarshall all handle the parent part first and then the country code, and that order must
 * stay the same across the three.
 */
package sg.bigo.sdk.blivestat.base.event;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class BigoDailyReport extends StaticsInfo implements Serializable {
    private static final long serialVersionUID = -7094487273351842312L;

    @Override
    public int uri() {
        return BaseEventURI.BIGO_DAILYREPORT_URI;
    }

    @Override
    public int size() {
        // Must count countryCode exactly as marshall writes it, or the buffer sized from this
        // value is too small.
        return super.size() + ProtoHelper.calcMarshallSize(countryCode);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        super.marshall(out);
        ProtoHelper.marshall(out, countryCode);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        super.unmarshall(in);
        // A buffer that ends before the country code is reported as InvalidProtocolData instead of
        // an unchecked underflow.
        try {
            countryCode = ProtoHelper.unMarshallShortString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" BigoDailyReport { : country=").append(countryCode).append("}").append(super.toString());
        return sb.toString();
    }
}
