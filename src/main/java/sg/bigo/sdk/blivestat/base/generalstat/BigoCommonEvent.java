/*
 * Carries one stat event, with its time, position, network type, extra log pairs, id and info map,
 * and converts it to and from a byte buffer as an element of the common stats' events list. size,
 * marshall and unmarshall all follow the order time, lng, lat, net, log_extra, event_id,
 * event_info, and must stay in step.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.blivestat.info.IInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class BigoCommonEvent implements IInfo, Serializable {
    public long time;
    /**
     * recordTime is not among the fields written or read, so it exists only on the in-memory
     * object.
     */
    public long recordTime;
    public long lng;
    public long lat;
    public String net;
    public Map<String, String> log_extra = new HashMap<>();
    public String event_id;
    public Map<String, String> event_info;

    public static final int URI = 0x41A01;



    /**
     * Every new event starts with log_extra holding initialize=false. Decoding replaces the whole
     * map, so that entry remains only if the payload carries it.
     */
    public BigoCommonEvent(){
        log_extra.put("initialize", "false");
    }

    @Override
    public int uri() {
        return URI;
    }

    @Override
    public int size() {
        // Three 8-byte longs for time, lng and lat, then the helper's sizes for net, the two maps
        // and event_id.
        return 8 + 8 +8
                + ProtoHelper.calcMarshallSize(net)
                + ProtoHelper.calcMarshallSize(log_extra)
                + ProtoHelper.calcMarshallSize(event_id)
                + ProtoHelper.calcMarshallSize(event_info);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        buf.putLong(time);
        buf.putLong(lng);
        buf.putLong(lat);

        ProtoHelper.marshall(buf, net);
        ProtoHelper.marshall(buf, log_extra, String.class);
        ProtoHelper.marshall(buf, event_id);
        ProtoHelper.marshall(buf, event_info, String.class);
        return buf;
    }

    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            time = buf.getLong();
            lng = buf.getLong();
            lat = buf.getLong();

            net = ProtoHelper.unMarshallShortString(buf);
            // Fresh maps are made before reading, so decoded pairs do not mix with the
            // constructor's default entry or with an earlier decode.
            log_extra = new HashMap<>();
            ProtoHelper.unMarshall(buf, log_extra, String.class, String.class);
            event_id = ProtoHelper.unMarshallShortString(buf);
            event_info = new HashMap<>();
            ProtoHelper.unMarshall(buf, event_info, String.class, String.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "BigoCommonEvent{" +
                "time='" + time + '\''+
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", net='" + net + '\'' +
                ", log_extra=" + log_extra +
                ", event_id='" + event_id + '\'' +
                ", event_info=" + event_info +
                '}';
    }
}
