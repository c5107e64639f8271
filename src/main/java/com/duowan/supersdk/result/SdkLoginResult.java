/*
 * The login result, fixed to category 1, adding session, account and ext. toString leaves out the
 * category because the type implies it.
 */
package com.duowan.supersdk.result;

public class SdkLoginResult extends DwResult {
    public String sessionId;
    public String account;
    public String ext;

    public SdkLoginResult() {
        super(1);
    }

    @Override
    public String toString() {
        return "SdkLoginResult{success=" + success + ", code=" + code + ", sessionId='" + sessionId
                + "', account='" + account + "', ext='" + ext + "', reason='" + reason + "'}";
    }
}
