package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * Default layout, used for every puid that getInstance does not map to another subclass.
 */
public class BigoCommonStats extends AbstractCommonStats {

    public String gaid;
    public String idfa;
    public String appsflyerId;
    public Map<String,String> reserve;

    /**
     * reserve is never reassigned during decoding. A payload that ends before the reserve map
     * leaves it empty, and decoding twice into one instance merges the keys.
     */
    public BigoCommonStats(){
        reserve = new HashMap<>();
    }

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    /**
     * Must count every field marshall writes: 4 for uid, 4 for dpi and 1 for debug, plus each
     * encoded string, list and map. Term order differs from marshall, but only the sum matters.
     */
    @Override
    public int size() {
        return 4 // uid
                + ProtoHelper.calcMarshallSize(deviceId)
                + ProtoHelper.calcMarshallSize(os)
                + ProtoHelper.calcMarshallSize(os_version)
                + ProtoHelper.calcMarshallSize(imei)
                + ProtoHelper.calcMarshallSize(imsi)
                + ProtoHelper.calcMarshallSize(client_version)
                + ProtoHelper.calcMarshallSize(session_id)
                + ProtoHelper.calcMarshallSize(tz)
                + ProtoHelper.calcMarshallSize(locale)
                + ProtoHelper.calcMarshallSize(country)
                + ProtoHelper.calcMarshallSize(resolution)
                + 4 // dpi
                + ProtoHelper.calcMarshallSize(isp)
                + ProtoHelper.calcMarshallSize(channel)
                + ProtoHelper.calcMarshallSize(model)
                + ProtoHelper.calcMarshallSize(vendor)
                + ProtoHelper.calcMarshallSize(sdk_version)
                + ProtoHelper.calcMarshallSize(appkey)
                + ProtoHelper.calcMarshallSize(guid)
                + ProtoHelper.calcMarshallSize(hdid)
                + ProtoHelper.calcMarshallSize(mac)
                + ProtoHelper.calcMarshallSize(events)
                + ProtoHelper.calcMarshallSize(gaid)
                + ProtoHelper.calcMarshallSize(idfa)
                + 1 // debug
                + ProtoHelper.calcMarshallSize(appsflyerId)
                + ProtoHelper.calcMarshallSize(reserve);
    }

    /**
     * Field order is the wire layout. Everything through events is mandatory. debug, gaid/idfa,
     * appsflyerId and reserve form an optional tail that unmarshall reads only while bytes remain.
     */
    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        buf.putInt(uid);
        ProtoHelper.marshall(buf, deviceId);
        ProtoHelper.marshall(buf, os);
        ProtoHelper.marshall(buf, os_version);
        ProtoHelper.marshall(buf, imei);
        ProtoHelper.marshall(buf, imsi);
        ProtoHelper.marshall(buf, client_version);
        ProtoHelper.marshall(buf, session_id);
        ProtoHelper.marshall(buf, tz);
        ProtoHelper.marshall(buf, locale);
        ProtoHelper.marshall(buf, country);
        ProtoHelper.marshall(buf, resolution);
        buf.putInt(dpi);
        ProtoHelper.marshall(buf, isp);
        ProtoHelper.marshall(buf, channel);
        ProtoHelper.marshall(buf, model);
        ProtoHelper.marshall(buf, vendor);
        ProtoHelper.marshall(buf, sdk_version);
        ProtoHelper.marshall(buf, appkey);
        ProtoHelper.marshall(buf, guid);
        ProtoHelper.marshall(buf, hdid);
        ProtoHelper.marshall(buf, mac);
        ProtoHelper.marshall(buf, events, BigoCommonEvent.class);
        buf.put(debug);
        ProtoHelper.marshall(buf, gaid);
        ProtoHelper.marshall(buf, idfa);
        ProtoHelper.marshall(buf, appsflyerId);
        ProtoHelper.marshall(buf, reserve, String.class);
        return buf;
    }

    /**
     * Any field cut short throws BufferUnderflowException, which is rethrown as
     * InvalidProtocolData.
     */
    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            uid = buf.getInt();
            deviceId = ProtoHelper.unMarshallShortString(buf);
            os = ProtoHelper.unMarshallShortString(buf);
            os_version = ProtoHelper.unMarshallShortString(buf);
            imei = ProtoHelper.unMarshallShortString(buf);
            imsi = ProtoHelper.unMarshallShortString(buf);
            client_version = ProtoHelper.unMarshallShortString(buf);
            session_id = ProtoHelper.unMarshallShortString(buf);
            tz = ProtoHelper.unMarshallShortString(buf);
            locale = ProtoHelper.unMarshallShortString(buf);
            country = ProtoHelper.unMarshallShortString(buf);
            resolution = ProtoHelper.unMarshallShortString(buf);
            dpi = buf.getInt();
            isp = ProtoHelper.unMarshallShortString(buf);
            channel = ProtoHelper.unMarshallShortString(buf);
            model = ProtoHelper.unMarshallShortString(buf);
            vendor = ProtoHelper.unMarshallShortString(buf);
            sdk_version = ProtoHelper.unMarshallShortString(buf);
            appkey = ProtoHelper.unMarshallShortString(buf);
            guid = ProtoHelper.unMarshallShortString(buf);
            hdid = ProtoHelper.unMarshallShortString(buf);
            mac = ProtoHelper.unMarshallShortString(buf);
            ProtoHelper.unMarshall(buf, events, BigoCommonEvent.class);
            // Each tail group is read only if bytes remain, so a shorter payload decodes and the
            // missing fields keep their current values.
            if (buf.hasRemaining()) {
                debug = buf.get();
            }
            // gaid and idfa are checked together. If gaid is present but idfa is missing, decoding
            // fails with InvalidProtocolData.
            if (buf.hasRemaining()) {
                gaid = ProtoHelper.unMarshallShortString(buf);
                idfa = ProtoHelper.unMarshallShortString(buf);
            }
            if (buf.hasRemaining()) {
                appsflyerId = ProtoHelper.unMarshallShortString(buf);
            }
            if (buf.hasRemaining()) {
                // Entries are added to the existing map, not to a fresh one.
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
