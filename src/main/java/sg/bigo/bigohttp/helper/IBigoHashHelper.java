package sg.bigo.bigohttp.helper;

/** @hide */
public interface IBigoHashHelper {
    /**
     * 获取bigohash
     */
    String getBigohash();
}
