/*
 * Runs the play-time counter and the trial handler against GameServiceApp and checks which orders
 * reach it. The counter works on other threads, so each check polls with awaitBodies instead of
 * reading the requests once. Each test resets the service app and builds a client on a fresh
 * activity before starting.
 */
package hms.gameservice;

import static hms.gameservice.TestSupport.awaitBodies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import service.GameServiceApp;

import java.util.Collections;

/**
 * Play-time reporting, and trial messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {

    private final GameServiceApp serviceApp = GameServiceApp.getInstance();

    private Activity activity;

    @Before
    public void setUp() {
        serviceApp.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PlayersClient(activity, null);
    }

    @Test
    public void playStartThenAHeartbeatWithTheAnswersId() throws Exception {
        CountGameDurationService.getInstance().startCountDuration();

        JSONObject start = awaitBodies("game.submitPlayStart", 1).get(0);
        String sessionId = awaitBodies("game.sendHeartbeat", 1).get(0).getString("transactionId");
        // The heartbeat does not reuse the play start's transaction id.
        assertNotEquals(start.getString("transactionId"), sessionId);
    }

    @Test
    public void backgroundEndsPlayAndForegroundStartsItAgain() throws Exception {
        // With the process cached, BackgroundChecker reports background, and starting the counter
        // ends play.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        CountGameDurationService.getInstance().startCountDuration();
        awaitBodies("game.submitPlayEnd", 1);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        CountGameDurationService.getInstance().startCountDuration();
        awaitBodies("game.sendHeartbeat", 1);
        // awaitBodies returns once at least three play starts exist; the equality then checks that
        // no fourth had been sent by that time.
        assertEquals(3, awaitBodies("game.submitPlayStart", 3).size());
    }

    @Test
    public void refusedHeartbeatEndsPlay() throws Exception {
        // Every heartbeat is answered with SESSION_NOT_OPEN.
        serviceApp.setErrorCode("game.sendHeartbeat", GameServiceApp.SESSION_NOT_OPEN);
        CountGameDurationService.getInstance().startCountDuration();

        String sessionId = awaitBodies("game.sendHeartbeat", 1).get(0).getString("transactionId");
        // Play ends under the same transaction id that the refused heartbeat used.
        assertEquals(sessionId, awaitBodies("game.submitPlayEnd", 1).get(0).getString("transactionId"));
    }

    @Test
    public void trialEndQueriesTheRealNameStatus() throws Exception {
        // The empty message sends nothing, as the final request count shows.
        GameTrialService.getInstance().onTrialMessage(new Bundle());
        Bundle message = new Bundle();
        message.putInt("event", 2);
        GameTrialService.getInstance().onTrialMessage(message);

        awaitBodies("game.queryRealNameStatus", 1);
        // Exactly one request in total: the real-name query for the message with event 2.
        assertEquals(1, serviceApp.getRequests().size());
    }

    private void setImportance(int importance) {
        // The only process listed is named after the package, which is the name
        // BackgroundChecker.isForeground matches.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
