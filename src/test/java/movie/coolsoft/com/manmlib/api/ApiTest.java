/*
 * Robolectric tests of Api.request against StandInBackend. Each test sets the backend's canned
 * answer, makes a request by number with the handler, and waits until the main looper delivers the
 * handler's message. backend.requests keeps each request as its URL followed by its body, so the
 * tests can check both what was sent and how the answer was turned into a message.
 */
package movie.coolsoft.com.manmlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import movie.coolsoft.com.manmlib.StandInBackend;
import movie.coolsoft.com.manmlib.env.Env;
import movie.coolsoft.com.manmlib.models.LoginError;
import movie.coolsoft.com.manmlib.models.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private StandInBackend backend;
    private Message received;
    /**
     * The handler keeps a copy made with Message.obtain, because the looper recycles the original
     * once handleMessage returns, which would clear what and obj.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Env's context is set before any request, since Api.request is given Env.context.
        Env.setContext(RuntimeEnvironment.getApplication());
        backend = new StandInBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** Runs the main looper until the handler has its message. */
    private Message await() throws InterruptedException {
        // Polls for up to 200 × 25 ms = 5 s. The request runs off the main thread and posts its
        // answer there, so the looper has to be idled on each turn.
        for (int i = 0; i < 200 && received == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received;
    }

    @Test
    public void tempLoginPostsSignedBodyAndHandsOnTheUser() throws Exception {
        backend.answer = StandInBackend.signed("{\"uid\":\"u42\",\"token\":\"t-9\",\"istmpuser\":\"1\"}");

        // Request 2 is the temporary login. The trailing arguments are name/value pairs, here uid
        // = "a b".
        Api.request(Env.context, 2, handler, "uid", "a b");

        Message msg = await();
        assertEquals(2, msg.what);
        UserInfo user = (UserInfo) msg.obj;
        assertEquals("u42", user.uid);
        assertEquals("t-9", user.token);
        String[] request = backend.requests.get(0);
        assertEquals("https://webapi2.backend.example/manman/index.php/api/v1/user/user_temp_login?"
                + ExtraParams.getCommonParams(), request[0]);
        assertTrue(request[0], request[0].contains("?platform=sdk&ver=3.1.5.0001&deviceid="));
        // The body is form-encoded ("a b" becomes "a+b"), but the sign is the MD5 of the unencoded
        // "uid=a b" followed by Api.signKey.
        assertEquals("uid=a+b&sign=" + StandInBackend.md5("uid=a b" + Api.signKey), request[1]);
    }

    @Test
    public void answerWithBrokenSignReachesHandlerAsLoginError() throws Exception {
        // The answer's sign does not match, so the handler gets a LoginError "-2" under the same
        // what, not the user.
        backend.answer = "{\"error\":\"0\",\"result\":{\"uid\":\"u42\"},\"sign\":\"forged\"}";

        Api.request(Env.context, 2, handler);

        Message msg = await();
        assertEquals(2, msg.what);
        assertTrue(msg.obj instanceof LoginError);
        assertEquals("-2", ((LoginError) msg.obj).error);
    }

    @Test
    public void legacyCallPutsQueryInUrlAndPostsFirstParam() throws Exception {
        backend.answer = "{\"status\":\"ok\"}";

        // Legacy request 15 puts its three arguments into the query as content, type and contact,
        // percent-encoded (space %20, & %26, @ %40), with the common params after them. Only the
        // first argument is posted, unencoded, as the body.
        Api.request(Env.context, 15, handler, "too slow & loud", "2", "me@example.com");

        assertEquals("{\"status\":\"ok\"}", await().obj);
        String[] request = backend.requests.get(0);
        assertEquals("https://webapi.backend.example/LightAppSystem/saveproblem.action?content=too%20slow%20%26%20loud&type=2"
                + "&contact=me%40example.com&" + ExtraParams.getCommonParams(), request[0]);
        assertEquals("too slow & loud", request[1]);
    }

    @Test
    public void ticketCheckIsAVersionOneCall() {
        assertEquals("https://webapi2.backend.example/manman/index.php/api/v1/movieticket/check_ticket?"
                + ExtraParams.getCommonParams(), URLManager.buildUrl(118));
    }

    @Test
    public void failedRequestReachesHandlerAsLoginError() throws Exception {
        // With the backend closed before the request, the call fails and the handler gets
        // LoginError.NO_ANSWER. tearDown then closes it a second time.
        backend.close();

        Api.request(Env.context, 3, handler);

        assertEquals(LoginError.NO_ANSWER, ((LoginError) await().obj).error);
    }
}
