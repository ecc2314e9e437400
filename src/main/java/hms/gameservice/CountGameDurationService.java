/*
 * Tracks a play session with the game server. startCountDuration submits a play-start request with
 * a fresh random id. The success listener reads transactionId from the server's JSON reply and
 * starts a heartbeat for it every 15 minutes. Each heartbeat tick checks whether the app is in the
 * foreground: the first background tick ends the session, and the first foreground tick after that
 * cancels the schedule and starts a new session. An ApiException on a heartbeat also cancels the
 * schedule and ends the session, and the static inBackground flag is shared by every heartbeat
 * runnable.
 */
package hms.gameservice;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.log.HMSLog;

import api.GameApiClient;
import lifecycle.ActivityHolder;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import util.BackgroundChecker;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameDurationService {

    private final static String TAG = "CountGameDurationService";

    private static final CountGameDurationService INSTANCE = new CountGameDurationService();

    /**
     * Runs all heartbeat ticks on one thread, in order.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Static and shared across sessions, so a background stretch ends the session only once.
     */
    private static boolean inBackground = false;

    /**
     * Schedule of the current session's heartbeat; startHeartbeat replaces it.
     */
    private ScheduledFuture heartbeatFuture;

    public static CountGameDurationService getInstance() {
        return INSTANCE;
    }

    public void startCountDuration() {
        HMSLog.i(TAG, "start count game duration");
        // This random id goes with the play-start request; the id used for heartbeats and for the
        // end call comes back in the server's reply.
        String transactionId = UUID.randomUUID().toString();
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        GameApiClient client = new GameApiClient(activity, null);
        client.submitPlayStart(transactionId).addOnSuccessListener(new PlayStartListener()).addOnFailureListener(new CountFailureListener());
    }

    private void endCountDuration(String transactionId) {
        HMSLog.i(TAG, "end count game duration");
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        GameApiClient client = new GameApiClient(activity, null);
        // The end call has only a failure listener; success needs no action.
        client.submitPlayEnd(transactionId).addOnFailureListener(new CountFailureListener());
    }

    /**
     * Synchronized so that the heartbeat failure listener, which takes the same lock, sees future
     * already set.
     */
    private synchronized void startHeartbeat(String transcationId) {
        if (TextUtils.isEmpty(transcationId)) {
            HMSLog.w(TAG, "transactionId is invalid");
            return;
        }
        // A new session start while another heartbeat is running replaces that heartbeat, and the
        // old schedule is interrupted.
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(true);
        }
        HeartbeatRunnable heartbeat = new HeartbeatRunnable(transcationId);
        // The initial delay is 0, so the first tick runs at once and then every 15 minutes.
        heartbeatFuture = scheduler.scheduleAtFixedRate(heartbeat, 0, 15, TimeUnit.MINUTES);
        heartbeat.future = heartbeatFuture;
    }

    private class PlayStartListener implements OnSuccessListener {

        public void handleResult(String result) {
            HMSLog.i(TAG, "play start success");
            // A null reply, or one with no transactionId string, starts no heartbeat.
            if (result == null) {
                return;
            }
            String transcationId;
            try {
                transcationId = new JSONObject(result).getString("transactionId");
            } catch (JSONException e) {
                HMSLog.w(TAG, "get transId parse json failed");
                return;
            }

            startHeartbeat(transcationId);

        }

        @Override
        public void onSuccess(Object result) {
            // The cast assumes the play-start result is a String.
            handleResult((String) result);
        }

    }

    private class HeartbeatRunnable implements Runnable {

        private String transactionId;

        private ScheduledFuture future;

        public HeartbeatRunnable(String transId) {
            this.transactionId = transId;
        }

        @Override
        public void run() {
            if (!BackgroundChecker.isForeground()) {
                HMSLog.i(TAG, "background app, no need to loop");
                // Only the first background tick ends the session; later background ticks just
                // keep the flag set.
                if (!inBackground) {
                    HMSLog.w(TAG, "stop submit play start");
                    CountGameDurationService.getInstance().endCountDuration(transactionId);
                }
                inBackground = true;
                return;
            }
            // On return to the foreground, this ended session's schedule stops and a new session
            // starts. Its start response begins the next schedule through startHeartbeat.
            if (inBackground) {
                HMSLog.i(TAG, "foreground app, loop again");
                inBackground = false;
                if (future != null) {
                    future.cancel(false);
                }
                CountGameDurationService.getInstance().startCountDuration();
                return;
            }
            HMSLog.i(TAG, "loop send heart beat");
            Activity activity = ActivityHolder.getInstance().getCurrentActivity();
            GameApiClient client = new GameApiClient(activity, null);
            client.sendHeartbeat(transactionId).addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception e) {
                    // Only an ApiException stops this session's heartbeat and ends the session.
                    // Other failures are ignored, and the next tick tries again.
                    if (e instanceof ApiException) {
                        ApiException exception = (ApiException) e;
                        HMSLog.w(TAG, "send heart beat rtnCode: " + exception.getStatusCode());
                        // The lock waits for startHeartbeat to set future, as the first heartbeat
                        // can fail before it returns.
                        synchronized (CountGameDurationService.this) {
                            if (future != null) {
                                HMSLog.i(TAG, "future is not empty");
                                future.cancel(true);
                                getInstance().endCountDuration(transactionId);
                            }
                        }
                    }
                }
            });
        }
    }

    private class CountFailureListener implements OnFailureListener {

        @Override
        public void onFailure(Exception e) {
            // Logs the status code of an ApiException; other failures are ignored.
            if (e instanceof ApiException) {
                HMSLog.w(TAG, "count duration failure listener rtnCode: " + ((ApiException) e).getStatusCode());
            }
        }
    }
}
