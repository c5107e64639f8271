/*
 * Adapts ITokenHelper.fetchToken to the AsynCall shape that AsynToSyn waits on, passing
 * AsynToSyn's callback straight through so the helper's reply ends the wait.
 */
package sg.bigo.bigohttp.token;

import java.io.IOException;

import sg.bigo.bigohttp.Callback;
import sg.bigo.bigohttp.utils.AsynToSyn;

public class TokenFetchAsynCall implements AsynToSyn.AsynCall<TokenResult, IOException> {
    private ITokenHelper mTokenHelper;

    public TokenFetchAsynCall(ITokenHelper helper) {
        mTokenHelper = helper;
    }


    @Override
    public void call(Callback<TokenResult> callback) throws IOException {
        mTokenHelper.fetchToken(callback);
    }
}
