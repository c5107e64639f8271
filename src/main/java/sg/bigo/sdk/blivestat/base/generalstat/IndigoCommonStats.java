/*
 * Serializes the common stats event for one app: the shared fields through marshallCommon, then a
 * debug byte, six strings, a 64-bit uid and a string map. size, marshall and unmarshall must list
 * the same fields in the same order, since size() must equal the bytes written and reading back is
 * positional. toString prints the same fields for logs.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * Layout for app key 62 (ID_PUID): the account fields and the A/B test extras after debug.
 */
public class IndigoCommonStats extends AbstractCommonStats {
    public String gaid;
    public String userId;
    public String userType;
    public String linkType;
    public String accountCountryCode;
    public String simCountryCode;
    public long uid64;
    /**
     * Starts as an empty map so size and marshall have a map to measure and write, and unmarshall
     * hands this same instance to ProtoHelper to be filled.
     */
    public Map<String, String> abExtra = new HashMap<>();

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    @Override
    public int size() {
        // Fixed widths are 1 byte for debug and 8 for uid64, while the strings and the map take
        // ProtoHelper's computed sizes. This sum must track marshall field by field.
        return commonSize()
                + 1 // debug
                + ProtoHelper.calcMarshallSize(gaid)
                + ProtoHelper.calcMarshallSize(userId)
                + ProtoHelper.calcMarshallSize(userType)
                + ProtoHelper.calcMarshallSize(linkType)
                + ProtoHelper.calcMarshallSize(accountCountryCode)
                + ProtoHelper.calcMarshallSize(simCountryCode)
                + 8 // uid64
                + ProtoHelper.calcMarshallSize(abExtra);
    }

    /**
     * The common layout of BigoCommonStats up to debug, then this type's own fields.
     */
    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        marshallCommon(buf);
        buf.put(debug);
        ProtoHelper.marshall(buf, gaid);
        ProtoHelper.marshall(buf, userId);
        ProtoHelper.marshall(buf, userType);
        ProtoHelper.marshall(buf, linkType);
        ProtoHelper.marshall(buf, accountCountryCode);
        ProtoHelper.marshall(buf, simCountryCode);
        buf.putLong(uid64);
        ProtoHelper.marshall(buf, abExtra, String.class);
        return buf;
    }

    /**
     * The tail after events is read only while bytes remain, as in the sibling layouts.
     */
    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            unmarshallCommon(buf);
            // A buffer that holds only the common part leaves debug and every field after it at
            // their current values instead of failing.
            if (buf.hasRemaining()) {
                debug = buf.get();
                gaid = ProtoHelper.unMarshallShortString(buf);
                userId = ProtoHelper.unMarshallShortString(buf);
                userType = ProtoHelper.unMarshallShortString(buf);
                linkType = ProtoHelper.unMarshallShortString(buf);
                accountCountryCode = ProtoHelper.unMarshallShortString(buf);
                simCountryCode = ProtoHelper.unMarshallShortString(buf);
                // Reads the eight bytes written by putLong. A buffer cut short anywhere in this
                // tail raises BufferUnderflowException, which the catch rewraps as
                // InvalidProtocolData.
                uid64 = buf.getLong();
                ProtoHelper.unMarshall(buf, abExtra, String.class, String.class);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "IndigoCommonStats{" +
                commonFields() +
                ", debug=" + debug +
                ", gaid=" + gaid +
                ", userId=" + userId +
                ", userType=" + userType +
                ", linkType=" + linkType +
                ", accountCountryCode=" + accountCountryCode +
                ", simCountryCode=" + simCountryCode +
                ", uid64=" + uid64 +
                ", abExtra=" + abExtra +
                '}';
    }
}
