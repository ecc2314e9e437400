/*
 * Handles game-trial notifications from a Bundle that carries event, periodic and transId. Event 1
 * starts, or restarts, a trial report every periodic milliseconds; event 2 stops it and runs a
 * real-name check; event 3 only stops it. The check queries the server on the scheduler thread and
 * passes a status code to notifyRealNameStatus, whose executor task is empty. TrialRunnable skips
 * ticks while the app is in the background and records them in the static trialFlag.
 */
package hms.gameservice;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.log.HMSLog;

import api.GameApiClient;
import lifecycle.ActivityHolder;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import util.BackgroundChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GameTrialService {

    private static final GameTrialService INSTANCE = new GameTrialService();

    private static final String TAG = "GameTrialService";

    /**
     * Runs both the trial reports and the real-name query, one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs the real-name status notifications.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ScheduledFuture trialFuture;

    /**
     * Set by a background tick, then read and cleared by the next foreground tick.
     */
    private static boolean trialFlag = false;

    public static GameTrialService getInstance() {
        return INSTANCE;
    }

    /**
     * 游戏试玩通知
     *
     * @param msg 通知消息，包括事件和消息间隔时延
     */
    public void onTrialMessage(Bundle msg) {
        // A null or empty Bundle is ignored.
        if (msg == null || msg.isEmpty()) {
            HMSLog.w(TAG, "receive message is empty");
            return;
        }
        int event;
        long period;
        String transId ;
        try {
            // A missing event key reads as 0, which falls to the default branch and does nothing.
            event = msg.getInt("event");
            period = msg.getLong("periodic");
            transId = msg.getString("transId");
        } catch (Exception e) {
            HMSLog.e(TAG, "get event from msg failed.");
            return;
        }

        HMSLog.i(TAG, "receive game trial notify event:" + event + ", period: " + period);
        switch (event) {
            case 1:
                // Any running schedule is cancelled first, so a new event 1 replaces the old
                // schedule instead of adding a second one.
                if (trialFuture != null) {
                    trialFuture.cancel(true);
                }
                // A period under one minute (60,000 ms) leaves reporting off; e.g. 30,000 cancels
                // the schedule and starts nothing.
                if (period < DateUtils.MINUTE_IN_MILLIS) {
                    break;
                }
                // First report after one period, then one every period.
                trialFuture = scheduler.scheduleAtFixedRate(new TrialRunnable(transId), period, period,
                        TimeUnit.MILLISECONDS);
                break;
            case 2:
                if (trialFuture != null) {
                    trialFuture.cancel(true);
                }
                checkRealName();
                break;
            case 3:
                if (trialFuture != null) {
                    trialFuture.cancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 实名认证检查回调通知
     *
     * @param realStatus 实名认证状态
     */
    private void notifyRealNameStatus(int realStatus) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // 未设置实名状态监听，此处不做处理
            }
        });
    }

    /**
     * 实名认证状态检查
     */
    private void checkRealName() {
        // Status 1 is sent before the query; afterwards 2 is sent if the player is real-named, and
        // 3 if not or if the query fails.
        notifyRealNameStatus(1);
        scheduler.execute(new Runnable() {

            @Override
            public void run() {
                Activity activity = ActivityHolder.getInstance().getCurrentActivity();
                GameApiClient client = new GameApiClient(activity, null);
                client.queryRealNameStatus().addOnSuccessListener(new OnSuccessListener() {

                    public void handleResult(Boolean isRealNamed) {
                        notifyRealNameStatus(isRealNamed ? 2 : 3);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Boolean) result);
                    }
                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException exception = (ApiException) e;
                            HMSLog.w(TAG, "get real name fail: " + exception.getStatusCode());
                        }
                        notifyRealNameStatus(3);
                    }
                });
            }
        });
    }

    /**
     * A static nested class, so the only state it shares with the service is trialFlag.
     */
    private static class TrialRunnable implements Runnable {

        private String transactionId;

        public TrialRunnable(String transId) {
            this.transactionId = transId;
        }

        @Override
        public void run() {
            // Ticks while the app is in the background send nothing.
            if (!BackgroundChecker.isForeground()) {
                trialFlag = true;
                HMSLog.i(TAG, "background app, no need to loop");
                return;
            }
            HMSLog.i(TAG, "loop game trial event");
            // After a background stretch, the stored id is replaced by an empty string before the
            // report, and later ticks keep that value.
            transactionId = trialFlag ? "" : transactionId;
            trialFlag = false;
            Activity activity = ActivityHolder.getInstance().getCurrentActivity();
            GameApiClient client = new GameApiClient(activity, null);
            // The report's result is not observed.
            client.reportTrialEvent(transactionId);
        }

    }

}
