/*
 * Wraps one request and its linkd channel as the async call that AsynToSyn runs and waits on.
 */
package sg.bigo.bigohttp.linkd;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.Callback;
import sg.bigo.bigohttp.utils.AsynToSyn;

public class LinkdCall implements AsynToSyn.AsynCall<Response, IOException> {
    private final LinkdChannel mLinkdChannel;
    private final Request mRequest;

    public LinkdCall(LinkdChannel linkdChannel, Request req) {
        mLinkdChannel = linkdChannel;
        mRequest = req;
    }

    @Override
    public void call(Callback<Response> callback) throws IOException {
        // The response comes back through the callback AsynToSyn supplies, not as a return value.
        mLinkdChannel.proceed(mRequest, callback);
    }

}
