package sg.bigo.sdk.blivestat;

import java.util.Map;

/**
 * 统计数据一般上报接口
 *
 */
public interface IStatReport {

    // 上报Key,Value数据
    IStatReport putData(String key, String value);


    // 上报Data Map数据
    IStatReport putMap(Map<String, String> data);


    // 延迟
    void reportDefer(String eventKey);


    // 及时
    void reportImmediately(String eventKey);

}
