/*
 * Holds the common statistics header fields and converts them to and from a ByteBuffer through
 * ProtoHelper. size, marshall and unmarshall all walk one fixed field order: eight strings, then
 * the event map, then the one-byte netType, then three more strings. A field added or moved must
 * change all three methods together, or reading falls out of step with writing. Callers fill the
 * fields first, for example through FillCommonInfoFilter.fillBaseCommon, and then allocate size()
 * bytes and call marshall. unmarshall reports a short buffer as InvalidProtocolData.
 */
package sg.bigo.sdk.blivestat.info;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class BaseStaticsInfo implements IInfo, Serializable {
    private static final long serialVersionUID = 7809043098568245983L;
    public static final String TAG = "BaseStaticsInfo";
    public String appkey;    //应用appkey
    public String ver;         //app版本号
    public String from;      //渠道号
    public String guid;      //uuid生成唯一标识
    public String sys;        //统计sdk系统类型

    public String hdid;
    public String uid;
    public String alpha;
    /**
     * Extra key/value pairs written right after alpha; filled through putEventMap and sent with
     * the rest of the fields.
     */
    protected Map<String, String> eventMap = new HashMap<String, String>();    //another informations

    public byte netType;
    public String countryCode;
    public String model;
    public String osVersion;

    @Override
    public int uri() {
        return 0;
    }

    /**
     * A null value is stored as an empty string, so values put through here are never null;
     * putting an existing key replaces its value.
     */
    public void putEventMap(String key, String value) {
        String val = value == null ? "" : value;
        eventMap.put(key, val);
    }

    @Override
    public int size() {
        // Must count exactly the fields marshall writes; the literal 1 is the single byte taken by
        // netType.
        return   ProtoHelper.calcMarshallSize(appkey)
                + ProtoHelper.calcMarshallSize(ver)
                + ProtoHelper.calcMarshallSize(from)
                + ProtoHelper.calcMarshallSize(guid)
                + ProtoHelper.calcMarshallSize(sys)

                + ProtoHelper.calcMarshallSize(hdid)
                + ProtoHelper.calcMarshallSize(uid)
                + ProtoHelper.calcMarshallSize(alpha)

                + ProtoHelper.calcMarshallSize(eventMap)
                + 1
                + ProtoHelper.calcMarshallSize(countryCode)
                + ProtoHelper.calcMarshallSize(model)
                + ProtoHelper.calcMarshallSize(osVersion)
                ;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        ProtoHelper.marshall(out, appkey);
        ProtoHelper.marshall(out, ver);
        ProtoHelper.marshall(out, from);
        ProtoHelper.marshall(out, guid);
        ProtoHelper.marshall(out, sys);

        ProtoHelper.marshall(out, hdid);
        ProtoHelper.marshall(out, uid);
        ProtoHelper.marshall(out, alpha);

        ProtoHelper.marshall(out, eventMap, String.class);

        // netType goes out as one raw byte between the map and countryCode; unmarshall reads it
        // back with in.get() at the same position.
        out.put(netType);
        ProtoHelper.marshall(out, countryCode);
        ProtoHelper.marshall(out, model);
        ProtoHelper.marshall(out, osVersion);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Reads fields in exactly the order marshall writes them. A buffer that ends early raises
        // BufferUnderflowException, which is rethrown as InvalidProtocolData so callers deal with
        // one exception type.
        try{
            appkey = ProtoHelper.unMarshallShortString(in);
            ver = ProtoHelper.unMarshallShortString(in);
            from = ProtoHelper.unMarshallShortString(in);
            guid = ProtoHelper.unMarshallShortString(in);
            sys = ProtoHelper.unMarshallShortString(in);

            hdid = ProtoHelper.unMarshallShortString(in);
            uid = ProtoHelper.unMarshallShortString(in);
            alpha = ProtoHelper.unMarshallShortString(in);

            // Entries are read into the existing eventMap instance, not into a new map.
            ProtoHelper.unMarshall(in, eventMap, String.class, String.class);
            netType = in.get();
            countryCode = ProtoHelper.unMarshallShortString(in);
            model = ProtoHelper.unMarshallShortString(in);
            osVersion = ProtoHelper.unMarshallShortString(in);
        }catch (BufferUnderflowException e){
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        return "BaseStaticsInfo{" +
                "appkey='" + appkey + '\'' +
                ", ver='" + ver + '\'' +
                ", from='" + from + '\'' +
                ", guid='" + guid + '\'' +
                ", sys='" + sys + '\'' +
                ", hdid='" + hdid + '\'' +
                ", uid='" + uid + '\'' +
                ", alpha='" + alpha + '\'' +
                ", eventMap=" + eventMap +
                ", netType=" + netType +
                ", countryCode='" + countryCode + '\'' +
                ", model='" + model + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }
}
