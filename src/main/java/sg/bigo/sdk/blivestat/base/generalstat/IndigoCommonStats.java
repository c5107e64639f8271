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
    public Map<String, String> abExtra = new HashMap<>();

    @Override
    public int uri() {
        return BaseEventURI.BIGO_COMMON_STATS_URI;
    }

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
            if (buf.hasRemaining()) {
                debug = buf.get();
                gaid = ProtoHelper.unMarshallShortString(buf);
                userId = ProtoHelper.unMarshallShortString(buf);
                userType = ProtoHelper.unMarshallShortString(buf);
                linkType = ProtoHelper.unMarshallShortString(buf);
                accountCountryCode = ProtoHelper.unMarshallShortString(buf);
                simCountryCode = ProtoHelper.unMarshallShortString(buf);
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
                "uid=" + uid +
                ", deviceId=" + deviceId +
                ", os=" + os +
                ", os_version=" + os_version +
                ", imei=" + imei +
                ", imsi=" + imsi +
                ", client_version=" + client_version +
                ", session_id=" + session_id +
                ", tz=" + tz +
                ", locale=" + locale +
                ", country=" + country +
                ", resolution=" + resolution +
                ", dpi=" + dpi +
                ", isp=" + isp +
                ", channel=" + channel +
                ", model=" + model +
                ", vendor=" + vendor +
                ", sdk_version=" + sdk_version +
                ", appkey=" + appkey +
                ", guid=" + guid +
                ", hdid=" + hdid +
                ", mac=" + mac +
                ", events=" + events +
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
