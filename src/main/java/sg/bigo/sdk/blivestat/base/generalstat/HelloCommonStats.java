/*
 * A layout used for the HELLO_PUID2, HELLO_PUID3 and LITE_PUID product ids: the shared head, then
 * a debug byte and a province string. It reports the same uri as BigoCommonStats, so the layout to
 * decode with comes from the product id through getInstance, not from the uri. unmarshall reads
 * the two tail fields only while bytes remain, so a payload ending after the head decodes with
 * debug 0 and province null.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class HelloCommonStats extends AbstractCommonStats {
    public String province;

    public HelloCommonStats() {
        
    }

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

    @Override
    public int size() {
        // Head size plus province's encoded size plus 1 for the debug byte, which marshall writes
        // before province.
        return commonSize()
                + ProtoHelper.calcMarshallSize(province)
                + 1; // debug
    }

    @Override
    public ByteBuffer marshall(ByteBuffer buf) {
        marshallCommon(buf);
        // Order is debug then province; unmarshall relies on this, taking the first byte after the
        // head as debug.
        buf.put(debug);
        ProtoHelper.marshall(buf, province);
        return buf;
    }

    @Override
    public void unmarshall(ByteBuffer buf) throws InvalidProtocolData {
        try {
            unmarshallCommon(buf);
            if (buf.hasRemaining()) {
                debug = buf.get();
            }
            // If the buffer holds a debug byte but is cut short inside province, the read
            // underflows and becomes InvalidProtocolData.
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
