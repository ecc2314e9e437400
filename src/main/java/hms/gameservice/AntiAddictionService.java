/*
 * Enforces a play-time limit. When the time runs out it shows a prompt dialog that cannot be
 * dismissed, and it closes the game 30 seconds after the prompt appears, or at once when the user
 * confirms. startAntiAddiction stores the deadline in popTime and schedules PopTipsRunnable. That
 * runnable calls startLoop, which sets exitTime, arms a Timer for the exit and posts the dialog to
 * the main thread. When the screen turns on, a receiver compares popTime and exitTime with the
 * elapsed-realtime clock, then reschedules or acts at once. periodicFuture, timer and timerTask
 * are shared across threads, and the receiver and PopTipsRunnable both lock on the service
 * instance.
 */
package hms.gameservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ResourceLoaderUtil;

import core.CallbackHolder;
import core.ExitCallback;
import lifecycle.ActivityHolder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AntiAddictionService {

    private static final String TAG = "AntiAddictionService";

    /**
     * The single shared instance; all state below belongs to it.
     */
    private static final AntiAddictionService INSTANCE = new AntiAddictionService();

    /**
     * Runs exitApp away from the timer and main threads, and runs exit requests one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs PopTipsRunnable on one thread, so two scheduled prompt runs never overlap.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Elapsed-realtime deadline for the prompt, set to now plus periodic minutes; the screen-on
     * receiver compares against it.
     */
    private long popTime;

    /**
     * Elapsed-realtime deadline for the forced exit, set by startLoop 30 seconds after each
     * prompt; it is 0 until the first prompt.
     */
    private long exitTime;

    /**
     * Pending prompt schedule; it is null once the prompt has started, and PopTipsRunnable and the
     * receiver read null as that state.
     */
    private ScheduledFuture periodicFuture;

    /**
     * Registered on the application at most once; exitApp unregisters it and sets it back to null.
     */
    private ScreenOnReceiver screenReceiver;

    /**
     * Timer for the exit, armed by scheduleLoop; cancelTimers cancels it and clears it together
     * with timerTask.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Last prompt text, kept so the screen-on receiver can show it.
     */
    private String prompt;

    public static AntiAddictionService getInstance() {
        return INSTANCE;
    }

    /**
     * 开始防沉迷逻辑
     *
     * @param periodic 定时器事件频率
     * @param prompt   弹窗提示语
     */
    public void startAntiAddiction(int periodic, String prompt) {
        HMSLog.i(TAG, "receive game anti-addiction notify periodic:" + periodic);
        // A period of zero or less does nothing, and popTime and prompt keep their old values.
        if (periodic <= 0) {
            return;
        }
        // Example: periodic 60 gives popTime = now + 3,600,000 ms.
        popTime = SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * periodic;
        this.prompt = prompt;
        Activity activity = getTopActivity();
        // With no foreground activity, popTime and prompt are stored but nothing is scheduled and
        // no receiver is registered.
        if (activity == null) {
            return;
        }
        // An earlier prompt schedule and exit timer are dropped, so a repeated call restarts the
        // countdown instead of adding a second one.
        if (periodicFuture != null) {
            periodicFuture.cancel(true);
            periodicFuture = null;
        }
        cancelTimers();

        // The first run comes after periodic minutes. That run calls scheduleLoop, which cancels
        // and clears this future, so the prompt fires only once.
        periodicFuture = scheduler.scheduleAtFixedRate(new PopTipsRunnable(prompt), periodic, periodic,
                TimeUnit.MINUTES);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is registered only once; later calls keep it and it reads the new popTime
        // and prompt.
        if (screenReceiver == null) {
            screenReceiver = new ScreenOnReceiver();
            activity.getApplication().registerReceiver(screenReceiver, filter);
        }
    }

    private Activity getTopActivity() {
        return ActivityHolder.getInstance().getCurrentActivity();
    }

    private void startLoop(String prompt) {
        HMSLog.i(TAG, "loop start anti-addiction");
        // The user gets 30 seconds after the prompt before the app is closed.
        exitTime = SystemClock.elapsedRealtime() + DateUtils.SECOND_IN_MILLIS * 30;
        HMSLog.i(TAG, "exit wait time :" + ((exitTime - SystemClock.elapsedRealtime()) / DateUtils.SECOND_IN_MILLIS) + " seconds");
        try {
            scheduleLoop(prompt, DateUtils.SECOND_IN_MILLIS * 30);
        } catch (Exception e) {
            HMSLog.e(TAG, "loop start anti-addiction meet exception.");
        } finally {
            // The dialog is posted from finally, so the prompt still shows if arming the exit
            // timer throws.
            showDialog(prompt);
        }
    }

    private void scheduleLoop(final String prompt, final long period) {
        // Clearing periodicFuture marks the prompt as started for PopTipsRunnable and the
        // receiver.
        if (periodicFuture != null) {
            periodicFuture.cancel(true);
            periodicFuture = null;
        }
        cancelTimers();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Cancels itself and its Timer on the first run, so the repeating Timer fires only
                // once and its thread ends.
                cancelTimers();
                try {
                    runExitTask();
                } catch (Exception e) {
                    HMSLog.e(TAG, "loop start executeCpProcess meet exception.");
                    showDialog(prompt);
                }
            }
        };
        timer = new Timer();
        // First run after period ms. Example: called from the receiver with 12 s left, period is
        // 12,000 ms.
        timer.schedule(timerTask, period, period);

    }

    /**
     * Takes the same lock that PopTipsRunnable and the screen-on receiver hold while they call
     * scheduleLoop.
     */
    private synchronized void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void runExitTask() {
        // The exit runs on the single-thread executor, not on the timer or main thread.
        executor.execute(new ExitRunnable());
    }

    private void showDialog(String message) {
        // Dialogs are built on the main thread, so the work is posted to the main looper and this
        // can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new DialogRunnable(message));
    }

    private void exitApp() {
        ExitCallback callback = CallbackHolder.getInstance().getCallback();
        HMSLog.i(TAG, "exit, callback :" + callback);
        Activity activity = getTopActivity();
        // The activity is finished only while the receiver is still registered, so a second exit
        // finds screenReceiver null and finishes nothing.
        if (activity != null && screenReceiver != null) {
            activity.getApplication().unregisterReceiver(screenReceiver);
            screenReceiver = null;
            activity.finish();
        }
        // With no registered callback, the exit ends after the activity is finished.
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == null) { // 当前线程无Looper时先准备Looper再回调
            HMSLog.i(TAG, "exit, looper is null");
            Looper.prepare();
            callback.onExit();
            Looper.loop();
        } else {
            HMSLog.i(TAG, "exit, looper is not null");
            callback.onExit();
        }
    }

    public static int getDialogTheme(Context activity) {
        // getIdentifier returns 0 when this named dialog theme is absent; the code then picks a
        // device-default theme that matches the dark-mode setting.
        int theme = activity.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        if (theme == 0) {
            return getFallbackDialogTheme(activity);
        }
        return theme;
    }

    public static int getFallbackDialogTheme(Context activity) {
        if (isDarkMode(activity)) {
            return AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        }
        return AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }

    private class PopTipsRunnable implements Runnable {

        private final String prompt;

        public PopTipsRunnable(String prompt) {
            this.prompt = prompt;
        }

        @Override
        public void run() {
            // The screen-on receiver holds the same lock. If it already cancelled this schedule
            // and started the prompt, periodicFuture is null and this run shows nothing.
            synchronized (AntiAddictionService.this) {
                if (periodicFuture != null) {
                    startLoop(prompt);
                }
            }
        }
    }

    private class DialogRunnable implements Runnable {

        private final String message;

        public DialogRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // By the time the post runs, the top activity may be gone or finishing; then no dialog
            // is shown.
            Activity activity = getTopActivity();
            if (activity == null || activity.isFinishing()) {
                HMSLog.e(TAG, "activity is null");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme(activity));
            builder.setMessage(message);
            // getStringId needs ResourceLoaderUtil to hold a context, so the activity is set only
            // when none is held.
            if (ResourceLoaderUtil.getmContext() == null) {
                ResourceLoaderUtil.setmContext(activity);
            }
            builder.setPositiveButton(ResourceLoaderUtil.getStringId("c_buoycircle_confirm"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming cancels the pending 30-second timer, so the exit runs
                            // once, right away.
                            cancelTimers();
                            try {
                                runExitTask();
                            } catch (Exception e) {
                                HMSLog.e(TAG, "loop start executeCpProcess meet exception.");
                                // If the exit task cannot be queued, the prompt is shown again.
                                showDialog(message);
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            // Back and outside taps cannot dismiss the dialog; the only way out is the button,
            // which exits.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private static boolean isDarkMode(Context context) {
        // Keeps only the night bits of uiMode and compares them with UI_MODE_NIGHT_YES.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private class ExitRunnable implements Runnable {

        @Override
        public void run() {
            exitApp();
        }
    }

    private class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                HMSLog.i(TAG, "error, intent or context is null.");
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                long currentTime = SystemClock.elapsedRealtime();
                synchronized (AntiAddictionService.this) {
                    // There are three cases: the prompt is due but still scheduled, the prompt has
                    // already started, or the prompt is not yet due.
                    if (currentTime >= popTime) {
                        HMSLog.i(TAG, "screen on, time arrive.");

                        // The prompt deadline has passed but its schedule is still pending: the
                        // schedule is cancelled and the prompt starts now.
                        if (periodicFuture != null) {
                            HMSLog.i(TAG, "screen on, pop time arrive. cancel task and pop tips.");
                            periodicFuture.cancel(true);
                            periodicFuture = null;
                            startLoop(prompt);
                        } else {
                            HMSLog.i(TAG, "exitTime :" + exitTime + " ,currentTime :" + currentTime);
                            // The prompt has already started: the app exits now if the 30 seconds
                            // are over, or else the exit timer is re-armed for the time left, e.g.
                            // 12,000 ms.
                            if (currentTime >= exitTime) {
                                HMSLog.i(TAG, "screen on, exit time arrive.");
                                runExitTask();
                            } else {
                                long delayTime = exitTime - currentTime;
                                HMSLog.i(TAG, "screen on, exit time not arrive, new delayTime :" + (delayTime / DateUtils.SECOND_IN_MILLIS) +
                                        "seconds");
                                scheduleLoop(prompt, delayTime);
                            }
                        }
                    } else {
                        // The prompt is not due yet. The schedule is replaced by one whose first
                        // run is at popTime; e.g. 90,000 ms left gives a first run in 90 s.
                        long delayTime = popTime - currentTime;
                        HMSLog.i(TAG, "screen on, time not arrive, new delayTime :" + (delayTime / DateUtils.SECOND_IN_MILLIS) + "seconds");
                        if (periodicFuture != null) {
                            periodicFuture.cancel(true);
                        }
                        periodicFuture = scheduler.scheduleAtFixedRate(new PopTipsRunnable(prompt), delayTime, delayTime,
                                TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    }

}
