/*
 * Holds HTTP request statistics for one uri as a Parcelable record. Callers fill the raw sample
 * lists (mTotalA to mTotalD) and the counting maps through the add methods. calculate() then folds
 * these into the c_dist/avg_dist fields and the three JSON string fields. Only those derived
 * fields, not the raw lists or maps, go into a Parcel or into toEventsMap(), so calculate() must
 * run before parceling or reporting. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package sg.bigo.bigohttp.stat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.bigohttp.Log;

public class HttpStatUnit implements Parcelable {

    private static final String TAG = "HttpStatUnit";

    public String uri;
    public byte preConnect;
    public int channel;
    public int strategy;
    public byte net;

    /**
     * Both IPs are kept as signed ints. toEventsMap masks them with 0xFFFFFFFFL so they are
     * reported as unsigned values from 0 to 4294967295.
     */
    public int c_ip;
    public int s_ip; // ip 地址

    /**
     * These counters are bytes and range from -128 to 127, so a count cast past 127 wraps to a
     * negative number. The Parcel and toEventsMap carry them unchanged.
     */
    public byte c_total;                   // 总请求数
    public byte c_total_noreply;           // 无回包请求个数
    public byte c_total_retry;             // 重试的请求个数
    public byte c_total_retry_suc;         // 重试成功的个数
    public byte c_total_req_token;         // 请求到token的个数
    public byte c_total_req_token_suc;     // 请求到token的成功个数
    public byte c_noreply_dns_err;         // dns 解析出错的个数
    public byte c_noreply_connect_err;     // connect 出错的个数
    public byte c_noreply_ssl_err;         // ssl 出错的个数
    public byte c_noreply_token_err;       // token 失效的个数
    public byte c_noreply_readbody_err;    // read body 出错个数
    public byte c_noreply_other_err;       // 其它原因导致无回包的个数
    /**
     * Written only by calculate(), from mNoReplyOtherCodes, with each key mapped to its count as a
     * string.
     */
    public String c_noreply_other_codes;   // 其它原因出错的 error code 及个数, json 字符串格式

    public byte c_reply_200;               // 回包成功的个数
    public byte c_reply_200_req_token;
    public String c_reply_others;          // httpcode != 200 的错误码及个数，json 字符串格式
    public String c_host_name;             // host 名为 key，次数为 value (json 字符串)

    //请求时间分布
    public byte c_distA;
    /**
     * calculate() sets each c_dist field to the sample count of the matching mTotal list and each
     * avg_dist field to the integer mean of that list.
     */
    public byte c_distB;
    public byte c_distC;
    public byte c_distD;
    public int avg_distA;
    public int avg_distB;
    public int avg_distC;
    public int avg_distD;

    /**
     * Raw timing samples read by calculate(). They are never parceled, so an instance rebuilt from
     * a Parcel starts with these lists empty.
     */
    public ArrayList<Integer> mTotalA = new ArrayList<>();
    public ArrayList<Integer> mTotalB = new ArrayList<>();
    public ArrayList<Integer> mTotalC = new ArrayList<>();
    public ArrayList<Integer> mTotalD = new ArrayList<>();
    /**
     * Occurrence counters keyed by message, HTTP code or host. Like the lists above, they are
     * dropped when the object is parceled.
     */
    public HashMap<String, Integer> mNoReplyOtherCodes = new HashMap<>();
    public HashMap<Integer, Integer> mNot200ReplyCodes = new HashMap<>();
    public HashMap<String, Integer> mHostName = new HashMap<>(); //host 及出现次数

    public HttpStatUnit() {
    }

    /**
     * Reads fields in writeToParcel's order. The lists and maps stay empty here, so calling
     * calculate() on an unparceled copy resets the averages to 0 and the JSON strings to "".
     */
    protected HttpStatUnit(Parcel in) {
        uri = in.readString();
        preConnect = in.readByte();
        channel = in.readInt();
        strategy = in.readInt();
        net = in.readByte();
        c_ip = in.readInt();
        s_ip = in.readInt();
        c_total = in.readByte();
        c_total_noreply = in.readByte();
        c_total_retry = in.readByte();
        c_total_retry_suc = in.readByte();
        c_total_req_token = in.readByte();
        c_total_req_token_suc = in.readByte();
        c_noreply_dns_err = in.readByte();
        c_noreply_connect_err = in.readByte();
        c_noreply_ssl_err = in.readByte();
        c_noreply_token_err = in.readByte();
        c_noreply_readbody_err = in.readByte();
        c_noreply_other_err = in.readByte();
        c_noreply_other_codes = in.readString();
        c_reply_200 = in.readByte();
        c_reply_200_req_token = in.readByte();
        c_reply_others = in.readString();
        c_host_name = in.readString();
        c_distA = in.readByte();
        c_distB = in.readByte();
        c_distC = in.readByte();
        c_distD = in.readByte();
        avg_distA = in.readInt();
        avg_distB = in.readInt();
        avg_distC = in.readInt();
        avg_distD = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<HttpStatUnit> CREATOR = new Creator<HttpStatUnit>() {
        @Override
        public HttpStatUnit createFromParcel(Parcel in) {
            return new HttpStatUnit(in);
        }

        @Override
        public HttpStatUnit[] newArray(int size) {
            return new HttpStatUnit[size];
        }
    };

    /**
     * Counts occurrences per message. For example, two calls with "timeout" leave the entry
     * "timeout" at 2.
     */
    public void addNoReplyOtherCode(String errMsg){
        int count;
        if (mNoReplyOtherCodes.containsKey(errMsg)) {
            count = mNoReplyOtherCodes.get(errMsg);
        } else {
            count = 0;
        }
        count++;

        mNoReplyOtherCodes.put(errMsg, count);
    }

    /**
     * Same counting as addNoReplyOtherCode, keyed by HTTP status code; calculate() later renders
     * these counts into c_reply_others.
     */
    public void addNot200ReplyCode(Integer errCode){
        int count;
        if (mNot200ReplyCodes.containsKey(errCode)) {
            count = mNot200ReplyCodes.get(errCode);
        } else {
            count = 0;
        }
        count++;
        mNot200ReplyCodes.put(errCode, count);
    }

    public void addHostName(String host) {
        // Null or empty hosts are never counted. As a result, this method never adds a null key.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        int count = 0;
        if (mHostName.containsKey(host)) {
            count = mHostName.get(host);
        }
        count++;
        mHostName.put(host, count);
    }

    public void calculate() {
        // Sizes are cast to byte, so a list of 200 samples gives -56 and one of 256 gives 0.
        // Either case fails the > 0 test below and yields an average of 0.
        c_distA = (byte) mTotalA.size();
        c_distB = (byte) mTotalB.size();
        c_distC = (byte) mTotalC.size();
        c_distD = (byte) mTotalD.size();
        if (c_distA > 0) {
            int total = 0;
            for (int i = 0; i < mTotalA.size(); i++) {
                total += mTotalA.get(i);
            }
            // Integer division truncates the mean. For example, samples 10 and 15 give a total of
            // 25, and 25 / 2 = 12.
            avg_distA = total / c_distA;
        } else {
            avg_distA = 0;
        }
        if (c_distB > 0) {
            int total = 0;
            for (int i = 0; i < mTotalB.size(); i++) {
                total += mTotalB.get(i);
            }
            avg_distB = total / c_distB;
        } else {
            avg_distB = 0;
        }
        if (c_distC > 0) {
            int total = 0;
            for (int i = 0; i < mTotalC.size(); i++) {
                total += mTotalC.get(i);
            }
            avg_distC = total / c_distC;
        } else {
            avg_distC = 0;
        }
        if (c_distD > 0) {
            int total = 0;
            for (int i = 0; i < mTotalD.size(); i++) {
                total += mTotalD.get(i);
            }
            avg_distD = total / c_distD;
        } else {
            avg_distD = 0;
        }

        // Builds a JSON object of code to count, or sets "" when there are none, so the field is
        // never left null after calculate().
        if (mNot200ReplyCodes.size() > 0) {
            JSONObject jor = new JSONObject();
            for (Integer key : mNot200ReplyCodes.keySet()) {
                Integer value = mNot200ReplyCodes.get(key);
                try {
                    // Masking prints negative codes as unsigned, so -1 becomes "4294967295".
                    // Counts are stored as strings, giving output such as {"404":"3"}.
                    jor.put(String.valueOf(key & 0xFFFFFFFFL), String.valueOf(value & 0xFFFFFFFFL));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            c_reply_others = jor.toString();
            if (c_reply_others == null) {
                c_reply_others = "";
            }
        } else {
            c_reply_others = "";
        }

        if (mHostName.size() > 0) {
            JSONObject jor = new JSONObject();
            for (String key : mHostName.keySet()) {
                // The map is public, so a null key could still be present. It is skipped rather
                // than passed to JSONObject.put.
                if (key == null) {
                    continue;
                }
                Integer value = mHostName.get(key);
                try {
                    jor.put(key, String.valueOf(value & 0xFFFFFFFFL));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            c_host_name = jor.toString();
            if (c_host_name == null) {
                c_host_name = "";
            }
        } else {
            c_host_name = "";
        }

        if (mNoReplyOtherCodes.size() > 0) {
            JSONObject jor = new JSONObject();
            for (String key : mNoReplyOtherCodes.keySet()) {
                Integer value = mNoReplyOtherCodes.get(key);
                try {
                    // String.valueOf turns a null key into the text "null", so a null message is
                    // reported under that name.
                    jor.put(String.valueOf(key), String.valueOf(value & 0xFFFFFFFFL));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            c_noreply_other_codes = jor.toString();
            if (c_noreply_other_codes == null) {
                c_noreply_other_codes = "";
            }
        } else {
            c_noreply_other_codes = "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Any field added or moved here must be matched at the same
        // position in the Parcel constructor.
        dest.writeString(uri);
        dest.writeByte(preConnect);
        dest.writeInt(channel);
        dest.writeInt(strategy);
        dest.writeByte(net);
        dest.writeInt(c_ip);
        dest.writeInt(s_ip);
        dest.writeByte(c_total);
        dest.writeByte(c_total_noreply);
        dest.writeByte(c_total_retry);
        dest.writeByte(c_total_retry_suc);
        dest.writeByte(c_total_req_token);
        dest.writeByte(c_total_req_token_suc);
        dest.writeByte(c_noreply_dns_err);
        dest.writeByte(c_noreply_connect_err);
        dest.writeByte(c_noreply_ssl_err);
        dest.writeByte(c_noreply_token_err);
        dest.writeByte(c_noreply_readbody_err);
        dest.writeByte(c_noreply_other_err);
        dest.writeString(c_noreply_other_codes);
        dest.writeByte(c_reply_200);
        dest.writeByte(c_reply_200_req_token);
        dest.writeString(c_reply_others);
        dest.writeString(c_host_name);
        dest.writeByte(c_distA);
        dest.writeByte(c_distB);
        dest.writeByte(c_distC);
        dest.writeByte(c_distD);
        dest.writeInt(avg_distA);
        dest.writeInt(avg_distB);
        dest.writeInt(avg_distC);
        dest.writeInt(avg_distD);
    }

    /**
     * Flattens the parcelable fields into string pairs for reporting; the distribution keys are
     * lowercased, for example c_dista. uri and c_noreply_other_codes go in as is, so they can be
     * null if unset. c_reply_others and c_host_name are replaced by "" when null or empty.
     */
    public HashMap<String, String> toEventsMap() {
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("uri", uri);
        kvs.put("preConnect", String.valueOf(preConnect));
        kvs.put("channel", String.valueOf(channel));
        kvs.put("strategy", String.valueOf(strategy));
        kvs.put("net", String.valueOf(net));
        kvs.put("c_ip", String.valueOf(c_ip & 0xFFFFFFFFL));
        kvs.put("s_ip", String.valueOf(s_ip & 0xFFFFFFFFL));
        kvs.put("c_total", String.valueOf(c_total));
        kvs.put("c_total_noreply", String.valueOf(c_total_noreply));
        kvs.put("c_total_retry", String.valueOf(c_total_retry));
        kvs.put("c_total_retry_suc", String.valueOf(c_total_retry_suc));
        kvs.put("c_total_req_token", String.valueOf(c_total_req_token));
        kvs.put("c_total_req_token_suc", String.valueOf(c_total_req_token_suc));
        kvs.put("c_noreply_dns_err", String.valueOf(c_noreply_dns_err));
        kvs.put("c_noreply_connect_err", String.valueOf(c_noreply_connect_err));
        kvs.put("c_noreply_ssl_err", String.valueOf(c_noreply_ssl_err));
        kvs.put("c_noreply_token_err", String.valueOf(c_noreply_token_err));
        kvs.put("c_noreply_readbody_err", String.valueOf(c_noreply_readbody_err));
        kvs.put("c_noreply_other_err", String.valueOf(c_noreply_other_err));
        kvs.put("c_noreply_other_codes", c_noreply_other_codes);
        kvs.put("c_reply_200", String.valueOf(c_reply_200));
        kvs.put("c_reply_200_req_token", String.valueOf(c_reply_200_req_token));
        kvs.put("c_reply_others", TextUtils.isEmpty(c_reply_others) ? "" : c_reply_others);
        kvs.put("c_host_name", TextUtils.isEmpty(c_host_name) ? "" : c_host_name);
        kvs.put("c_dista", String.valueOf(c_distA));
        kvs.put("c_distb", String.valueOf(c_distB));
        kvs.put("c_distc", String.valueOf(c_distC));
        kvs.put("c_distd", String.valueOf(c_distD));
        kvs.put("avg_dista", String.valueOf(avg_distA));
        kvs.put("avg_distb", String.valueOf(avg_distB));
        kvs.put("avg_distc", String.valueOf(avg_distC));
        kvs.put("avg_distd", String.valueOf(avg_distD));
        return kvs;
    }

    /**
     * Logs each pair and sums the lengths of all values. Every value must be non-null, because
     * length() is called on each one.
     */
    public static void printStatEvents(HashMap<String, String> kvs){
        StringBuilder sb = new StringBuilder();
        sb.append("\n=================begin====================");
        long size = 0;
        for(String key : kvs.keySet()){
            sb.append("\n["+key+"] "+kvs.get(key));
            size += kvs.get(key).length();
        }
        sb.append("\n=================end size:"+size+"====================\n");

        Log.i(TAG, sb.toString());
    }
}
