/*
 * Runs real requests from ApiRequests against a HawesStubServer started on the local host before
 * each test and stopped after it, and checks what each reply parses into. Setup must discover the
 * system, store its base and control addresses, call refreshUrls, and then log in and save the
 * credentials, in that order, before any test sends a request. The send helper executes a request,
 * fails the test if execution returns false, and returns the result cast to HawesResponseHandler,
 * so it only suits requests whose result is that type.
 */
package com.jalvador.hawes.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.stub.HawesStubServer;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.ValueParser;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * One round trip per reply format: a request from ApiRequests, through the server stand-in, into
 * what the screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    /**
     * Created again in setup for every test, so each test starts from new server state.
     */
    HawesStubServer server;

    @Before
    public void discoverAndSignIn() throws Exception {
        server = new HawesStubServer(80, 0, 0);
        server.start();
        HawesSettings.initialize(RuntimeEnvironment.getApplication());
        // The first item of the discovery reply carries the addresses that the later requests are
        // built from.
        ServerInfo info = (ServerInfo) send(ApiRequests.discoverSystemRequest("127.0.0.1")).getResponse().items.get(0);
        HawesSettings.setBaseIp(info.baseUri);
        HawesSettings.setControlIp(info.controlUri);
        // Called only after both addresses are stored and before the login request is built.
        ApiRequests.refreshUrls();
        // The UserData from the login reply is saved together with the user name before any test
        // runs.
        HawesSettings.saveCredentials((UserData) send(ApiRequests.loginRequest("admin", "admin")).getResponse().items.get(0), "admin");
    }

    @After
    public void stop() {
        server.stop();
    }

    static HawesResponseHandler send(BaseRequest request) {
        // A failed execution stops the test here, not later on a null or wrongly typed result.
        assertTrue(request.execute());
        return (HawesResponseHandler) request.getResult();
    }

    @Test
    public void enablingAScheduleAnswersTheRefreshedList() {
        HawesResponseHandler reply = send(ApiRequests.enableScheduleRequest(102, "1"));
        // Stays false when schedule 102 is missing from the reply, so the test fails both when the
        // schedule is absent and when it is disabled.
        boolean enabled = false;
        for (ValueParser item : reply.getResponse().items)
            if (((ScheduleData) item).scheduleId == 102)
                enabled = ((ScheduleData) item).enabled;
        assertTrue(enabled);
    }

    @Test
    public void aWrongPasswordIsAnInvalidLogin() {
        HawesResponseHandler reply = send(ApiRequests.loginRequest("admin", "wrong"));
        assertTrue(reply.hasError());
        assertEquals("ERR_INVALID_LOGIN", reply.getErrorCode());
    }

    @Test
    public void moviesComeFromTheDefaultVideoEngine() throws Exception {
        // The first device in the default video server list supplies the host and port, and
        // setMediaIp is called before getMovies builds its request.
        MediaDevice engine = DataCache.toDeviceList((ApiResult) send(ApiRequests.defaultVideoServerRequest())).get(0);
        HawesSettings.setMediaIp("http://" + engine.ipAddress + ":" + engine.port);
        BaseRequest request = ApiRequests.getMovies(0, 3);
        assertTrue(request.execute());
        // This reply is read as JSON text with Jackson, not through HawesResponseHandler.
        JsonNode result = new ObjectMapper().readTree(request.getResult().toString()).get("result");
        // Asking from 0 for 3 gives three movies, while total still reports all five that the
        // server holds.
        assertEquals(5, result.get("limits").path("total").asInt());
        assertEquals(3, result.get("movies").size());
        assertEquals("The Long Harbour", new Episodes.Movie(result.get("movies").get(0)).title);
    }

    @Test
    public void aStockQuoteIsACommentedJsonArray() throws Exception {
        BaseRequest request = ApiRequests.stockQuoteRequest("INDEXSP:.INX");
        assertTrue(request.execute());
        String quote = request.getResult().toString();
        // The reply starts with "//", and substring(2) strips those two characters so the rest
        // parses as a JSON array.
        assertTrue(quote.startsWith("//"));
        JSONObject first = new JSONArray(quote.substring(2)).getJSONObject(0);
        assertEquals("5,137.08", first.getString("l"));
        assertEquals("0.80", first.getString("cp"));
    }

    @Test
    public void aScenePictureIsUploaded() throws Exception {
        File picture = File.createTempFile("scene", ".png");
        // The cast is needed because 137 lies outside Java's byte range; all eight bytes must come
        // back unchanged.
        byte[] bytes = {(byte) 137, 80, 78, 71, 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        HawesResponseHandler reply = send(ApiRequests.saveSceneRequest("Patio", Uri.fromFile(picture)));
        // The saved scene is taken to be the last item in the reply.
        SceneData saved = (SceneData) reply.getResponse().items.get(reply.getResponse().items.size() - 1);
        assertEquals("Patio", saved.sceneName);
        // Reading the returned image path shows that the upload stored exactly the bytes of the
        // file.
        InputStream in = new URL(saved.sceneImagePath).openStream();
        assertArrayEquals(bytes, in.readAllBytes());
        in.close();
    }
}
