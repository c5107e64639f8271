/*
 * The default layout from getInstance: the shared head, then a debug byte, gaid, idfa, appsflyerId
 * and a reserve map of string pairs. marshall writes this tail after marshallCommon. unmarshall
 * reads the tail back only while bytes remain, so a payload that stops after the head or after any
 * tail group still decodes, leaving the unread fields at their defaults.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class BigoCommonStats extends AbstractCommonStats {

    public String gaid;
    public String idfa;
    public String appsflyerId;
    /**
     * Set to an empty map by the constructor, so it can be sized and written even when nothing is
     * added.
     */
    public Map<String,String> reserve;

    public BigoCommonStats(){
        reserve = new HashMap<>();
    }

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    @Override
    public int size() {
        // The terms are listed in a different order from marshall, with gaid and idfa before
        // debug, but only the sum matters; the 1 is the single debug byte.
        return commonSize()
                + ProtoHelper.calcMarshallSize(gaid)
                + ProtoHelper.calcMarshallSize(idfa)
                + 1 // debug
                + ProtoHelper.calcMarshallSize(appsflyerId)
                + ProtoHelper.calcMarshallSize(reserve);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        marshallCommon(buf);
        // debug must follow the head directly, because unmarshall takes the first byte after the
        // head as debug.
        buf.put(debug);
        ProtoHelper.marshall(buf, gaid);
        ProtoHelper.marshall(buf, idfa);
        ProtoHelper.marshall(buf, appsflyerId);
        ProtoHelper.marshall(buf, reserve, String.class);
        return buf;
    }

    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            unmarshallCommon(buf);
            // Example: a buffer that ends right after the events list leaves debug at 0, gaid,
            // idfa and appsflyerId null, and reserve empty.
            if (buf.hasRemaining()) {
                debug = buf.get();
            }
            // gaid and idfa share one check. Once any byte remains after debug, both must be
            // present, or the second read underflows and becomes InvalidProtocolData.
            if (buf.hasRemaining()) {
                gaid = ProtoHelper.unMarshallShortString(buf);
                idfa = ProtoHelper.unMarshallShortString(buf);
            }
            if (buf.hasRemaining()) {
                appsflyerId = ProtoHelper.unMarshallShortString(buf);
            }
            if (buf.hasRemaining()) {
                // Pairs are read into the map made by the constructor rather than into a new one.
                ProtoHelper.unMarshall(buf, reserve, String.class, String.class);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "BigoCommonStats{" +
                "uid='" + uid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", client_version='" + client_version + '\'' +
                ", session_id='" + session_id + '\'' +
                ", tz=" + tz +
                ", locale='" + locale + '\'' +
                ", country='" + country + '\'' +
                ", resolution='" + resolution + '\'' +
                ", dpi=" + dpi +
                ", isp='" + isp + '\'' +
                ", channel='" + channel + '\'' +
                ", model='" + model + '\'' +
                ", vendor='" + vendor + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", appkey='" + appkey + '\'' +
                ", guid='" + guid + '\'' +
                ", hdid='" + hdid + '\'' +
                ", mac='" + mac + '\'' +
                ", events=" + events + '\'' +
                ", debug=" + debug + '\'' +
                ", gaid=" + gaid + '\'' +
                ", idfa=" + idfa +
                ", appsflyerId=" + appsflyerId +
                ", reserve= " + reserve +
                '}';
    }
}
