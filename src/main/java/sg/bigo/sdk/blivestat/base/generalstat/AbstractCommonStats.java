package sg.bigo.sdk.blivestat.base.generalstat;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.List;

import sg.bigo.sdk.blivestat.info.IInfo;
import sg.bigo.svcapi.proto.InvalidProtocolData;

/**
 * Base for the common stats payloads. Each subclass defines its own wire layout, and getInstance
 * picks one by puid.
 */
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
    public List<BigoCommonEvent> events;
    /**
     * Starts at 0 and goes on the wire as a single byte.
     */
    public byte debug = 0;

    public static final int HELLO_PUID2 = 18;
    public static final int HELLO_PUID3 = 50;
    public static final int LIKE_PUID = 48;
    public static final int ID_PUID = 0x3e;
    public static final int LITE_PUID = 0x40;


    /**
     * HELLO_PUID2, LITE_PUID and HELLO_PUID3 share the Hello layout. Any puid not listed falls
     * back to BigoCommonStats, so this never returns null.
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
