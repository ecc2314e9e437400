/*
 * Checks PlayersClient end to end against GameServiceApp. It covers fetching the current player
 * with its side effects; the failure paths for no player, no activity and an error answer; and
 * saving player info with and without ids. The exit callback only counts calls, so tests can see
 * whether the library asked the game to exit. It is cleared afterwards because CallbackHolder is
 * process-wide.
 */
package hms.gameservice;

import static hms.gameservice.TestSupport.bodies;
import static hms.gameservice.TestSupport.outcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;

import client.PlayerInfo;
import core.CallbackHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import service.GameServiceApp;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayersClientTest {

    private final GameServiceApp serviceApp = GameServiceApp.getInstance();

    private final AtomicInteger exits = new AtomicInteger();

    private Activity activity;

    @Before
    public void setUp() {
        serviceApp.reset();
        CallbackHolder.getInstance().setCallback(exits::incrementAndGet);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CallbackHolder.getInstance().setCallback(null);
    }

    @Test
    public void currentPlayerComesBackStartsAntiAddictionAndPlayTime() throws Exception {
        serviceApp.signIn("p1", "Alice");
        // With anti-addiction set on the service app, fetching the player should also start the
        // timer.
        serviceApp.setAntiAddiction(60, "Time to rest");

        Player player = (Player) outcome(new PlayersClient(activity, null).getCurrentPlayer());

        assertEquals("p1", player.getPlayerId());
        assertEquals("Alice", player.getDisplayName());
        GameServiceApp.Request request = serviceApp.getRequests().get(0);
        // getCurrentPlayer goes out at API level 3 and asks for anti-addiction data.
        assertEquals(3, request.apiLevel);
        assertTrue(request.body.getBoolean("needAntiAddiction"));
        // One play start shows that play-time counting began.
        assertEquals(1, bodies("game.submitPlayStart").size());
        boolean screenOnReceiver = false;
        // A registered screen-on receiver shows that the anti-addiction timer was started.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            screenOnReceiver |= wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(screenOnReceiver);
    }

    @Test
    public void noPlayerNoActivityAndError7025() {
        // No one signed in: the task succeeds with null, and play time is not counted.
        assertNull(outcome(new PlayersClient(activity, null).getCurrentPlayerCached()));
        // The cached variant is sent at API level 1, unlike getCurrentPlayer's level 3.
        assertEquals(1, serviceApp.getRequests().get(0).apiLevel);
        assertTrue(bodies("game.submitPlayStart").isEmpty());

        // A null activity fails before sending, so the request count stays at one.
        assertTrue(outcome(new PlayersClient(null, null).getCurrentPlayer()) instanceof ApiException);
        assertEquals(1, serviceApp.getRequests().size());

        serviceApp.setErrorCode("game.getCurrentPlayer", 7025);
        ApiException exception = (ApiException) outcome(new PlayersClient(activity, null).getCurrentPlayer());
        assertEquals(7025, exception.getStatusCode());
        // The 7025 answer also made the library call the exit callback once.
        assertEquals(1, exits.get());
    }

    @Test
    public void savePlayerInfoReachesTheServiceApp() throws Exception {
        PlayerInfo info = new PlayerInfo();
        info.setRank("10");
        info.setRole("mage");
        info.setArea("north");
        info.setSociaty("guild");
        info.setPlayerId("p1");
        info.setOpenId("o1");

        // Success carries no result.
        assertNull(outcome(new PlayersClient(activity, null).savePlayerInfo(info)));

        // Every field arrives under a key matching its field name.
        JSONObject saved = serviceApp.getPlayerInfo();
        assertEquals("10", saved.getString("rank"));
        assertEquals("mage", saved.getString("role"));
        assertEquals("north", saved.getString("area"));
        assertEquals("guild", saved.getString("sociaty"));
        assertEquals("p1", saved.getString("playerId"));
        assertEquals("o1", saved.getString("openId"));
    }

    @Test
    public void savePlayerInfoWithoutIdsFailsWith7005() {
        // An empty PlayerInfo has neither playerId nor openId.
        ApiException exception = (ApiException) outcome(new PlayersClient(activity, null).savePlayerInfo(new PlayerInfo()));

        assertEquals(7005, exception.getStatusCode());
        // The check fails the task before anything is sent.
        assertTrue(serviceApp.getRequests().isEmpty());
    }
}
