/*
 * Checks the anti-addiction timer against a Robolectric clock. After the given number of minutes a
 * dialog shows the given message; its confirm button, or a further half minute, ends the game; and
 * a period of zero starts nothing. Time moves only by idling the main looper, and each step sends
 * a screen-on broadcast. The exit callback counts down a latch because exit may run on another
 * thread.
 */
package hms.gameservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import core.CallbackHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionServiceTest {

    private final CountDownLatch exited = new CountDownLatch(1);

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built and dropped: only the constructor's effect is wanted, before any service starts.
        new PlayersClient(activity, null);
        CallbackHolder.getInstance().setCallback(() -> {
            exited.countDown();
            // The exit prepares a looper on its thread and loops; a game that stays alive quits it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Looper.myLooper().quit();
            }
        });
    }

    @After
    public void tearDown() {
        // The holder is process-wide, so the callback is cleared to keep it from reaching later
        // tests.
        CallbackHolder.getInstance().setCallback(null);
    }

    @Test
    public void promptShowsAfterThePeriodAndItsButtonExits() throws Exception {
        AntiAddictionService.getInstance().startAntiAddiction(1, "Time to rest");
        passAndWakeUp(Duration.ofMinutes(1));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Time to rest", shadowOf(dialog).getMessage());
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(activity.getResources().getIdentifier("c_buoycircle_confirm", "string",
                activity.getPackageName())), confirm.getText());
        // The main looper is idled after the click so that anything the click posted runs before
        // the wait.
        confirm.performClick();
        ShadowLooper.idleMainLooper();

        // Waits for the exit, which may run off the main thread; five seconds bounds a failing
        // run.
        assertTrue(exited.await(5, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOnCatchesUpWithTimeSpentAsleep() throws Exception {
        AntiAddictionService.getInstance().startAntiAddiction(2, "Time to rest");
        passAndWakeUp(Duration.ofMinutes(1));
        // One minute into a two-minute period, there is no dialog yet.
        assertNull(ShadowAlertDialog.getLatestDialog());

        passAndWakeUp(Duration.ofMinutes(1));
        assertEquals("Time to rest", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

        // Half a minute after the prompt, with no click, the game is still ended.
        passAndWakeUp(Duration.ofSeconds(30));
        assertTrue(exited.await(5, TimeUnit.SECONDS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void periodOfZeroStartsNothing() {
        AntiAddictionService.getInstance().startAntiAddiction(0, "Time to rest");
        passAndWakeUp(Duration.ofHours(1));

        assertNull(ShadowAlertDialog.getLatestDialog());
        // No receiver was registered either for a zero period.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    private void passAndWakeUp(Duration time) {
        // Moves the main looper's clock forward and runs everything due in that time, before the
        // broadcast.
        ShadowLooper.idleMainLooper(time.toMillis(), TimeUnit.MILLISECONDS);
        activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
    }
}
