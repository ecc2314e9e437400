/*
 * Checks ApiCall apart from any client: the version gate in doWrite, and how each call type turns
 * an answer into a task outcome. The service app is reset before each test so that request counts
 * start at zero.
 */
package hms.gameservice;

import static hms.gameservice.TestSupport.outcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;

import api.GameApiClient;
import core.ApiCall;
import client.PlayerInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import service.GameServiceApp;
import tasks.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {

    private final GameServiceApp serviceApp = GameServiceApp.getInstance();

    @Before
    public void setUp() {
        serviceApp.reset();
    }

    @Test
    public void olderServiceAppFailsCallsThatNeedNewerWithoutARequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At version 50000000, calls whose minimum is higher fail before sending, while
        // savePlayerInfo is still sent.
        serviceApp.setVersion(50000000);
        PlayerInfo info = new PlayerInfo();
        info.setPlayerId("p1");

        assertTrue(outcome(new PlayersClient(activity, null).getCurrentPlayer()) instanceof ApiException);
        assertTrue(outcome(new GameApiClient(activity, null).sendHeartbeat("t1")) instanceof ApiException);
        assertNull(outcome(new PlayersClient(activity, null).savePlayerInfo(info)));
        // Only the save was sent, and at API level 1.
        assertEquals(1, serviceApp.getRequests().size());
        assertEquals("game.savePlayerInfo", serviceApp.getRequests().get(0).order);
        assertEquals(1, serviceApp.getRequests().get(0).apiLevel);
    }

    @Test
    public void answersAreParsedAsEachCallSays() {
        ResponseErrorCode ok = new ResponseErrorCode(0, "");
        // RealNameCall reads isRealedName and gives false when the key is missing or the answer is
        // not JSON.
        assertEquals(Boolean.TRUE, answer(new RealNameCall("o", "{}", "t"), ok, "{\"isRealedName\":true}"));
        assertEquals(Boolean.FALSE, answer(new RealNameCall("o", "{}", "t"), ok, "{}"));
        assertEquals(Boolean.FALSE, answer(new RealNameCall("o", "{}", "t"), ok, "not json"));
        // StringResultCall hands back the raw answer unchanged, while NoResultLevel4Call ignores
        // it and ends with null.
        assertEquals("{\"a\":1}", answer(new StringResultCall("o", "{}", "t"), ok, "{\"a\":1}"));
        assertNull(answer(new NoResultLevel4Call("o", "{}", "t"), ok, "{\"a\":1}"));

        // A non-zero error code fails the task with that code, whatever the answer holds.
        Object failed = answer(new StringResultCall("o", "{}", "t"), new ResponseErrorCode(7006, "no"), "{}");
        assertEquals(7006, ((ApiException) failed).getStatusCode());
    }

    private static Object answer(ApiCall call, ResponseErrorCode error, String result) {
        // Calls onResponse directly, as doWrite's answer callback would, and reads the task at
        // once.
        TaskCompletionSource task = new TaskCompletionSource();
        call.onResponse(error, result, task);
        return outcome(task.getTask());
    }
}
