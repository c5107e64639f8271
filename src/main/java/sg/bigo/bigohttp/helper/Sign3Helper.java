/*
 * Signs text with SignUtil.sign3 over its platform-default byte encoding and returns the result as
 * Base62 text.
 */
package sg.bigo.bigohttp.helper;

import io.seruco.encoding.base62.Base62;

import sg.bigo.sdk.exchangekey.SignUtil;

/** @hide */
public class Sign3Helper implements ISignHelper {

    public Sign3Helper() {
    }

    @Override
    public String makeSign(String base) {
        byte[] data = SignUtil.sign3(base.getBytes());
        if (data != null) {
            return new String(Base62.createInstance().encode(data));
        }
        // A null signature yields an empty string rather than null.
        return "";
    }
}
