/*
 * Install record whose wire form is the parent's fields with countryCode appended at the end.
 */
package sg.bigo.sdk.blivestat.base.event;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.info.StaticsInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * Install record: StaticsInfo fields plus a trailing countryCode, sent under BIGO_INSTALL_URI.
 */
public class BigoInstall extends StaticsInfo implements Serializable{

    private static final long serialVersionUID = 8890539842119273482L;

    @Override
    public int uri() {
        // Read on each call, so it reflects any base change made by initAppKey.
        return BaseEventURI.BIGO_INSTALL_URI;
    }

    @Override
    public int size() {
        // Parent size plus the encoded country code, matching the bytes that marshall writes.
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
        // Runs after the parent has consumed its fields, and turns a truncated buffer into
        // InvalidProtocolData.
        try {
            countryCode = ProtoHelper.unMarshallShortString(in);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the country code first, then the parent's own string.
        sb.append(" BigoInstall { : country=").append(countryCode).append("}").append(super.toString());
        return sb.toString();
    }
}
