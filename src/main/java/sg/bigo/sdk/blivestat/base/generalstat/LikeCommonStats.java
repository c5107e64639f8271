/*
 * Uses the same scheme as the other common-stats layouts, for another app: marshallCommon, then a
 * debug byte, three strings, a 4-byte login_state and one more string. size, marshall and
 * unmarshall must keep this exact field order, because reading is positional and size() must equal
 * the bytes marshall writes.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * Layout for app key 48 (LIKE_PUID): viewer and login fields after debug.
 */
public class LikeCommonStats extends AbstractCommonStats {
    public String gaid;
    public String viewer_gender;
    public String market_source;
    public int login_state;
    public String appsflyerId;

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    @Override
    public int size() {
        // The fixed parts are 1 byte for debug and 4 for login_state, so the total is commonSize()
        // plus 5 plus the ProtoHelper sizes of the four strings.
        return commonSize()
                + 1 // debug
                + ProtoHelper.calcMarshallSize(gaid)
                + ProtoHelper.calcMarshallSize(viewer_gender)
                + ProtoHelper.calcMarshallSize(market_source)
                + 4 // login_state
                + ProtoHelper.calcMarshallSize(appsflyerId);
    }

    /**
     * The common layout of BigoCommonStats up to debug, then this type's own fields.
     */
    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        marshallCommon(buf);
        buf.put(debug);
        ProtoHelper.marshall(buf, gaid);
        ProtoHelper.marshall(buf, viewer_gender);
        ProtoHelper.marshall(buf, market_source);
        buf.putInt(login_state);
        ProtoHelper.marshall(buf, appsflyerId);
        return buf;
    }

    /**
     * The tail after events is read only while bytes remain, as in the sibling layouts.
     */
    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            unmarshallCommon(buf);
            // With nothing after the common part, this type's own fields keep their prior values.
            // Once the tail is present it must be complete, or the BufferUnderflowException
            // becomes InvalidProtocolData.
            if (buf.hasRemaining()) {
                debug = buf.get();
                gaid = ProtoHelper.unMarshallShortString(buf);
                viewer_gender = ProtoHelper.unMarshallShortString(buf);
                market_source = ProtoHelper.unMarshallShortString(buf);
                // login_state sits between strings, so reading it as anything but a 4-byte int
                // would misalign appsflyerId.
                login_state = buf.getInt();
                appsflyerId = ProtoHelper.unMarshallShortString(buf);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "LikeCommonStats{" +
                commonFields() +
                ", debug=" + debug +
                ", gaid=" + gaid +
                ", viewer_gender=" + viewer_gender +
                ", market_source=" + market_source +
                ", login_state=" + login_state +
                ", appsflyerId=" + appsflyerId +
                '}';
    }
}
