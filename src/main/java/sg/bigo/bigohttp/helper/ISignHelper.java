package sg.bigo.bigohttp.helper;

/** @hide */
public interface ISignHelper {
    /**
     * 生成Sign
     */
    String makeSign(String base);
}
