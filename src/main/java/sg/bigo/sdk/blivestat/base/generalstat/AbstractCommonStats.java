/*
 * Holds the device and app fields that several stat report layouts share, and writes, sizes and
 * reads them in one fixed order, leaving each subclass to append its own tail. A caller picks a
 * layout by product id through getInstance. A subclass's size, marshall and unmarshall then call
 * commonSize, marshallCommon and unmarshallCommon before handling their own fields. The three
 * common methods must list the fields in the same order and with the same encodings, because the
 * reader takes them back purely by position.
 */
package sg.bigo.sdk.blivestat.base.generalstat;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import sg.bigo.sdk.blivestat.info.IInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public abstract class AbstractCommonStats implements IInfo, Serializable {
    public int uid;
    public String deviceId;
    public String os;
    public String os_version;
    public String imei;
    public String imsi;
    public String client_version;
    public String session_id;
    public String tz;
    public String locale;
    public String country;
    public String resolution;
    public int dpi;
    public String isp;
    public String channel;
    public String model;
    public String vendor;
    public String sdk_version;
    public String appkey;
    public String guid;
    public String hdid;
    public String mac;
    /**
     * Starts empty rather than null, so a fresh instance can be sized and marshalled, and
     * unmarshallCommon reads into this same list.
     */
    public List<BigoCommonEvent> events = new ArrayList<>();
    /**
     * Stays 0 when a decoded buffer ends before the debug byte, since the shown subclasses read it
     * only while bytes remain.
     */
    public byte debug = 0;

    /**
     * Product ids that getInstance maps to layouts; 18, 50 and 64 (0x40) share one layout.
     */
    public static final int HELLO_PUID2 = 18;
    public static final int HELLO_PUID3 = 50;
    public static final int LIKE_PUID = 48;
    public static final int ID_PUID = 0x3e;
    public static final int LITE_PUID = 0x40;


    /**
     * Maps a product id to a fresh layout: HELLO_PUID2, HELLO_PUID3 and LITE_PUID give
     * HelloCommonStats, LIKE_PUID and ID_PUID give their own classes, and any other id, such as 7,
     * falls through the switch to BigoCommonStats.
     */
    public static AbstractCommonStats getInstance(int puid){
        switch (puid) {
            case HELLO_PUID2:
            case LITE_PUID :
            case HELLO_PUID3:
                return new HelloCommonStats();
            case LIKE_PUID:
                return new LikeCommonStats();
            case ID_PUID:
                return new IndigoCommonStats();
        }
        return new BigoCommonStats();
    }

    /**
     * The fields every layout writes first, uid to events; a layout adds debug and its own tail
     * after them.
     */
    protected int commonSize() {
        // Adds 4 bytes each for the ints uid and dpi to the helper's sizes for the 20 strings and
        // the events list. The terms follow marshallCommon's order, so a new field should be added
        // at the same place in all three common methods.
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
                + ProtoHelper.calcMarshallSize(events);
    }

    /**
     * Writes the shared head with relative puts, so the buffer needs at least commonSize() bytes
     * left from its position; the shown subclasses call this before writing debug.
     */
    protected void marshallCommon(ByteBuffer buf) {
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
        // Events go last in the head, directly before whatever tail the subclass writes.
        ProtoHelper.marshall(buf, events, BigoCommonEvent.class);
    }

    /**
     * Reads back in marshallCommon's order, taking each string as a short string. A buffer that
     * runs out here throws from a ByteBuffer get, and the shown subclasses turn that into
     * InvalidProtocolData.
     */
    protected void unmarshallCommon(ByteBuffer buf) throws InvalidProtocolData {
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
        // Reads into the existing events list rather than a new one.
        ProtoHelper.unMarshall(buf, events, BigoCommonEvent.class);
    }

    /**
     * Joins the shared fields as name=value pairs for use inside a subclass's toString.
     */
    protected String commonFields() {
        return "uid=" + uid +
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
                ", events=" + events;
    }

    /**
     * uri, size, marshall and unmarshall are left to each layout, which must keep size equal to
     * the number of bytes its marshall writes.
     */
    @Override
    public abstract int uri();

    @Override
    public abstract int size();

    @Override
    public abstract ByteBuffer marshall(ByteBuffer buf);

    @Override
    public abstract void unmarshall(ByteBuffer buf) throws InvalidProtocolData;

    @Override
    public abstract String toString();
}
