package sg.bigo.bigohttp.stat;

import java.util.ArrayList;

/**
 * Sink through which batches of HttpStatUnit leave this package.
 */
public interface IReportHttpStat {
    /**
     * 上报 http 统计列表
     * @param statUnits 统计单元列表
     */
    void reportHttpStatList(ArrayList<HttpStatUnit> statUnits);
}
