/*
 * This test checks that a plain OkHttpClient, with no proxy configured in code, reaches the local
 * server through the JVM's proxy system properties. The https connection is accepted through the
 * trust store the build provides.
 */
package standin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // ensureStarted sets the proxy host and port properties, so it must run before any request
        // is built.
        StandInProcess.ensureStarted();
    }

    @Test
    public void httpsRequestThroughTheJvmSettingReachesTheStandIn() throws Exception {
        Request request = new Request.Builder().url("https://game-api.example/h5chlpics.do")
                .post(new FormBody.Builder().add("gameId", "g42").add("platform", "Android").add("channel", "IMO").build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            // The server builds gameUrl from the posted form: gameId goes into the path and the
            // other values into the query, channel before platform.
            assertEquals("https://game-api.example/game/g42/index.html?channel=IMO&platform=Android",
                    data.getString("gameUrl"));
        }
    }
}
