/*
 * Defines the full per-event statistics record: timestamp, app, device, network and account
 * fields, plus the inherited event map. It replaces the BaseStaticsInfo wire layout instead of
 * extending it. Here size, marshall and unmarshall cover 22 strings followed by the map, and the
 * inherited netType, countryCode, model and osVersion are not part of this encoding. The three
 * methods must list the fields in the same order. HeadBaseStaticsInfo appends its own fields after
 * this layout by running this class's marshall first.
 */
package sg.bigo.sdk.blivestat.info;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.svcapi.proto.InvalidProtocolData;
import sg.bigo.svcapi.proto.ProtoHelper;

public class StaticsInfo extends BaseStaticsInfo {
	private static final long serialVersionUID = 7764709510413947500L;
	public String time;         //事件发生的设备时间
    public String imei;
    public String mac;
    /**
     * Numeric network type code held as a decimal string, as fillCommon sets it.
     */
    public String net;
    public String mbl;      //手机语言
    public String sr;         //手机分辨率
    public String ntm;      //network type: wifi, cmnet, uninet,etc
    public String aid;      //android id

    /**
     * FillCommonInfoFilter does not set this; it stays null unless a caller assigns it.
     */
    public String opid;
    public String sjm;
    public String sjp;
    /**
     * FillCommonInfoFilter does not set this either.
     */
    public String sessionid;
    public String mbos;     //mobile system version
    public String deviceid; //本机唯一识别码

    @Override
    public String toString() {
        return "StaticsInfo{" +
                "time='" + time + '\'' +
                ", appkey='" + appkey + '\'' +
                ", ver='" + ver + '\'' +
                ", from='" + from + '\'' +
                ", guid='" + guid + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", net='" + net + '\'' +
                ", sys='" + sys + '\'' +
                ", sjp='" + sjp + '\'' +
                ", sjm='" + sjm + '\'' +
                ", mbos='" + mbos + '\'' +
                ", mbl='" + mbl + '\'' +
                ", sr='" + sr + '\'' +
                ", ntm='" + ntm + '\'' +
                ", aid='" + aid + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", opid='" + opid + '\'' +
                ", hdid='" + hdid + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", uid='" + uid + '\'' +
                ", alpha='" + alpha + '\'' +
                ", eventMap=" + eventMap +
                ",uri:"+uri()+
                '}';
    }

    @Override
    public int uri() {
        return 0;
    }

    @Override
    public int size() {
        // Must list exactly the fields marshall writes; unlike the base class there is no extra
        // byte, because netType is not written.
        return ProtoHelper.calcMarshallSize(time) + ProtoHelper.calcMarshallSize(appkey)
                + ProtoHelper.calcMarshallSize(ver) + ProtoHelper.calcMarshallSize(from)
                + ProtoHelper.calcMarshallSize(guid) + ProtoHelper.calcMarshallSize(imei)
                + ProtoHelper.calcMarshallSize(mac) + ProtoHelper.calcMarshallSize(net)
                + ProtoHelper.calcMarshallSize(sys) + ProtoHelper.calcMarshallSize(sjp)
                + ProtoHelper.calcMarshallSize(sjm) + ProtoHelper.calcMarshallSize(mbos)
                + ProtoHelper.calcMarshallSize(mbl) + ProtoHelper.calcMarshallSize(sr)
                + ProtoHelper.calcMarshallSize(ntm) + ProtoHelper.calcMarshallSize(aid)
                + ProtoHelper.calcMarshallSize(sessionid) + ProtoHelper.calcMarshallSize(opid)
                + ProtoHelper.calcMarshallSize(hdid) + ProtoHelper.calcMarshallSize(deviceid)
                + ProtoHelper.calcMarshallSize(uid) + ProtoHelper.calcMarshallSize(alpha)
                + ProtoHelper.calcMarshallSize(eventMap)
                ;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // Does not call super.marshall: time comes first, and the order below is the layout that
        // unmarshall and HeadBaseStaticsInfo depend on.
        ProtoHelper.marshall(out, time);
        ProtoHelper.marshall(out, appkey);
        ProtoHelper.marshall(out, ver);
        ProtoHelper.marshall(out, from);
        ProtoHelper.marshall(out, guid);
        ProtoHelper.marshall(out, imei);
        ProtoHelper.marshall(out, mac);
        ProtoHelper.marshall(out, net);
        ProtoHelper.marshall(out, sys);
        ProtoHelper.marshall(out, sjp);
        ProtoHelper.marshall(out, sjm);
        ProtoHelper.marshall(out, mbos);
        ProtoHelper.marshall(out, mbl);
        ProtoHelper.marshall(out, sr);
        ProtoHelper.marshall(out, ntm);
        ProtoHelper.marshall(out, aid);
        ProtoHelper.marshall(out, sessionid);
        ProtoHelper.marshall(out, opid);
        ProtoHelper.marshall(out, hdid);
        ProtoHelper.marshall(out, deviceid);
        ProtoHelper.marshall(out, uid);
        ProtoHelper.marshall(out, alpha);
        ProtoHelper.marshall(out, eventMap, String.class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Reads fields in the same order marshall writes them; a truncated buffer surfaces as
        // InvalidProtocolData instead of BufferUnderflowException.
        try{
            time = ProtoHelper.unMarshallShortString(in);
            appkey = ProtoHelper.unMarshallShortString(in);
            ver = ProtoHelper.unMarshallShortString(in);
            from = ProtoHelper.unMarshallShortString(in);
            guid = ProtoHelper.unMarshallShortString(in);
            imei = ProtoHelper.unMarshallShortString(in);
            mac = ProtoHelper.unMarshallShortString(in);
            net = ProtoHelper.unMarshallShortString(in);
            sys = ProtoHelper.unMarshallShortString(in);
            sjp = ProtoHelper.unMarshallShortString(in);
            sjm = ProtoHelper.unMarshallShortString(in);
            mbos = ProtoHelper.unMarshallShortString(in);
            mbl = ProtoHelper.unMarshallShortString(in);
            sr = ProtoHelper.unMarshallShortString(in);
            ntm = ProtoHelper.unMarshallShortString(in);
            aid = ProtoHelper.unMarshallShortString(in);
            sessionid = ProtoHelper.unMarshallShortString(in);
            opid = ProtoHelper.unMarshallShortString(in);
            hdid = ProtoHelper.unMarshallShortString(in);
            deviceid = ProtoHelper.unMarshallShortString(in);
            uid = ProtoHelper.unMarshallShortString(in);
            alpha = ProtoHelper.unMarshallShortString(in);
            // The map is read last, into the existing eventMap instance.
            ProtoHelper.unMarshall(in, eventMap, String.class, String.class);
        }catch (BufferUnderflowException e){
            throw new InvalidProtocolData(e);
        }
    }
}
