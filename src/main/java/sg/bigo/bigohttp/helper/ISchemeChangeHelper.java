package sg.bigo.bigohttp.helper;

import androidx.annotation.NonNull;

import java.util.HashMap;

/** @hide */
public interface ISchemeChangeHelper {
    /**
     * 获取配置信息
     * @return map的key为host
     */
    @NonNull
    HashMap<String, Integer> getKnowHostPortMap();
}
