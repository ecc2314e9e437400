/*
 * Holds the game's activity and turns each call object into a request to the service app.
 * Subclasses run checkBaseParams first, then fill the body with addBaseParams, then pass the call
 * to doWrite. doWrite compares the service app's version with the call's minimum and only then
 * sends the order, JSON, transaction id and API level. The answer comes back through a callback
 * that lets the call end the task.
 */
package client;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import core.ApiCall;
import lifecycle.ActivityHolder;
import service.GameServiceApp;
import tasks.Task;
import tasks.TaskCompletionSource;
import util.BackgroundChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks, fills and sends requests to the service app.
 */
public class ApiClientBase {

    /**
     * The client was given no activity.
     */
    public static final int ACTIVITY_NULL = 7002;

    /**
     * The service app is older than the call's minimum version.
     */
    public static final int APK_VERSION_TOO_LOW = 7003;

    private final Activity activity;

    public ApiClientBase(Activity activity, AuthHuaweiId authId) {
        this.activity = activity;
        // A null activity skips registration, and checkBaseParams later fails every request with
        // ACTIVITY_NULL.
        if (activity != null) {
            ActivityHolder.getInstance().init(activity);
        }
    }

    public Context getContext() {
        return activity;
    }

    protected ApiException checkBaseParams() {
        if (activity == null) {
            return new ApiException(new Status(ACTIVITY_NULL, "activity is null"));
        }
        return null;
    }

    /**
     * Precondition: activity is not null, which a prior checkBaseParams guarantees.
     */
    protected JSONObject addBaseParams(JSONObject json) {
        try {
            json.put("packageName", activity.getPackageName());
            json.put("sdkVersion", BackgroundChecker.getSdkVersion(activity));
        } catch (JSONException e) {
            HMSLog.e("ApiClientBase", "add base params failed");
        }
        return json;
    }

    protected Task doWrite(final ApiCall call) {
        final TaskCompletionSource task = new TaskCompletionSource();
        GameServiceApp serviceApp = GameServiceApp.getInstance();
        // A too-old service app fails the task at once and sends nothing; with a minimum of
        // 30000000, version 29999999 fails and 30000000 passes.
        if (serviceApp.getVersion() < call.getMinApkVersion()) {
            task.setException(new ApiException(new Status(APK_VERSION_TOO_LOW, "service app version is too low")));
            return task.getTask();
        }
        serviceApp.request(call.getOrder(), call.getJson(), call.getTransactionId(), call.getApiLevel(),
                new GameServiceApp.Answer() {

                    @Override
                    public void onAnswer(ResponseErrorCode error, String result) {
                        call.onResponse(error, result, task);
                    }
                });
        // The task may already have ended here if the answer came synchronously; Task runs later
        // listeners at once, so callers work either way.
        return task.getTask();
    }
}
