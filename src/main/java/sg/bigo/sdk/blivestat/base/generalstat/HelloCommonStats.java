package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * Shares BigoCommonStats' layout up to and including debug, then adds province. Both classes
 * return the same uri, so the uri alone does not tell the layouts apart; the puid passed to
 * getInstance does.
 */
public class HelloCommonStats extends AbstractCommonStats {
    public String province;

    public HelloCommonStats() {
        
    }

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    /**
     * Fixed parts are 4 for uid, 4 for dpi and 1 for debug. The sum must stay equal to what
     * marshall writes, or the buffer will be sized wrong.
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
                + ProtoHelper.calcMarshallSize(province)
                + 1; // debug
    }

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
        // debug has to precede province, because unmarshall reads the optional tail in this order.
        buf.put(debug);
        ProtoHelper.marshall(buf, province);
        return buf;
    }

    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            this.uid = buf.getInt();
            this.deviceId = ProtoHelper.unMarshallShortString(buf);
            this.os = ProtoHelper.unMarshallShortString(buf);
            this.os_version = ProtoHelper.unMarshallShortString(buf);
            this.imei = ProtoHelper.unMarshallShortString(buf);
            this.imsi = ProtoHelper.unMarshallShortString(buf);
            this.client_version = ProtoHelper.unMarshallShortString(buf);
            this.session_id = ProtoHelper.unMarshallShortString(buf);
            this.tz = ProtoHelper.unMarshallShortString(buf);
            this.locale = ProtoHelper.unMarshallShortString(buf);
            this.country = ProtoHelper.unMarshallShortString(buf);
            this.resolution = ProtoHelper.unMarshallShortString(buf);
            this.dpi = buf.getInt();
            this.isp = ProtoHelper.unMarshallShortString(buf);
            this.channel = ProtoHelper.unMarshallShortString(buf);
            this.model = ProtoHelper.unMarshallShortString(buf);
            this.vendor = ProtoHelper.unMarshallShortString(buf);
            this.sdk_version = ProtoHelper.unMarshallShortString(buf);
            this.appkey = ProtoHelper.unMarshallShortString(buf);
            this.guid = ProtoHelper.unMarshallShortString(buf);
            this.hdid = ProtoHelper.unMarshallShortString(buf);
            this.mac = ProtoHelper.unMarshallShortString(buf);
            ProtoHelper.unMarshall(buf, events, BigoCommonEvent.class);
            // debug and province are optional on decode. If the payload ends after events, debug
            // keeps its current value (0 on a new instance) and province stays unset.
            if (buf.hasRemaining()) {
                debug = buf.get();
            }
            // Reached only when debug was present, since that byte must be consumed before
            // province.
            if (buf.hasRemaining()) {
                this.province = ProtoHelper.unMarshallShortString(buf);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "HelloCommonStats{" +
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
                ", province=" + province + '\'' +
                '}';
    }
}
