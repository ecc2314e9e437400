/*
 * Shows a game's side of the library. It registers its exit callback, signs a player in on the
 * service app, asks for the current player and prints it, then saves some player data and prints
 * the outcome. Both requests go through one PlayersClient built on a Robolectric activity, with no
 * auth id.
 */
package example;

import android.app.Activity;

import com.huawei.hms.jos.games.player.Player;

import client.PlayerInfo;
import core.CallbackHolder;
import core.ExitCallback;
import hms.gameservice.PlayersClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import service.GameServiceApp;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;

/**
 * A game's part: run with mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CallbackHolder is process-wide, so this one callback serves every client the game
        // creates.
        CallbackHolder.getInstance().setCallback(new ExitCallback() {

            @Override
            public void onExit() {
                System.out.println("The library asks the game to exit.");
            }
        });
        GameServiceApp.getInstance().signIn("player-1", "Alice");

        PlayersClient client = new PlayersClient(activity, null);
        client.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener() {

            @Override
            public void onSuccess(Object result) {
                Player player = (Player) result;
                System.out.println("Current player: " + player.getDisplayName() + " (" + player.getPlayerId() + ")");
            }
        });

        PlayerInfo info = new PlayerInfo();
        // playerId alone meets the rule that playerId or openId is set; without it, the save would
        // fail with 7005.
        info.setPlayerId("player-1");
        info.setRank("12");
        info.setRole("mage");
        info.setArea("north");
        info.setSociaty("guild");
        client.savePlayerInfo(info).addOnSuccessListener(new OnSuccessListener() {

            @Override
            public void onSuccess(Object result) {
                System.out.println("Saved player info: " + GameServiceApp.getInstance().getPlayerInfo());
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                System.out.println("Saving player info failed: " + e.getMessage());
            }
        });
    }
}
