package sg.bigo.bigohttp.hostreplace;

/** @hide */
public interface HostReplaceEventListener {

    /**
     * 当发生域名替换时，此方法会被回调
     *
     * <p>注意：此方法可能在子线程中回调</p>
     *
     * @param origUrl 原始的url
     * @param replacedUrl 新的url
     */
    void onUrlReplaceHappen(String origUrl, String replacedUrl);
}
