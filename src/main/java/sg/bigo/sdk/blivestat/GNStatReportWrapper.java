/*
 * A HashMap of string pairs that gathers event fields through chained calls and then hands itself
 * to BLiveStatisSDK as a deferred or immediate general event.
 */
package sg.bigo.sdk.blivestat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 代理上报，统计数据一般上报需求类
 *
 */
public class GNStatReportWrapper extends HashMap<String, String> implements IStatReport {

    @Override
    public IStatReport putData(String key, String value) {
        // An empty or null key, or a null value, is dropped silently; an empty value string is
        // still stored.
        if (!TextUtils.isEmpty(key) && (null != value)) {
            put(key, value);
        }
        return this;
    }

    @Override
    public IStatReport putMap(Map<String, String> data) {
        if (null != data) {
            putAll(data);
        }
        return this;
    }

    @Override
    public void reportDefer(String eventKey) {
        // Nothing is sent when the event key is empty or no fields were added; otherwise this map
        // object itself is passed on.
        if (!TextUtils.isEmpty(eventKey) && size() > 0) {
            BLiveStatisSDK.instance().reportGeneralEventDefer(eventKey, this);
        }
    }

    @Override
    public void reportImmediately(String eventKey) {
        if (!TextUtils.isEmpty(eventKey) && size() > 0) {
            BLiveStatisSDK.instance().reportGeneralEventImmediately(eventKey, this);
        }
    }
}
