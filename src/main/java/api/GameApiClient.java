/*
 * Sends the game's play-time, trial and real-name orders to the service app. Each public method
 * passes write three things: its order name, a transaction id, and a constructor for the call type
 * that will read the answer. write runs the base-parameter check, builds a JSON body of package
 * name, library version and transaction id, and hands the call to doWrite. The chosen call type
 * then decides whether the task ends with the answer string, with null, or with a parsed value.
 */
package api;

import android.app.Activity;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import client.ApiClientBase;
import core.ApiCall;
import hms.gameservice.NoResultCall;
import hms.gameservice.NoResultLevel4Call;
import hms.gameservice.RealNameCall;
import hms.gameservice.StringResultCall;
import tasks.Task;
import tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play-time, trial and real-name requests. Failed checks return an already-failed task without
 * sending a request.
 */
public class GameApiClient extends ApiClientBase {

    public GameApiClient(Activity activity, AuthHuaweiId authId) {
        super(activity, authId);
    }

    public Task submitPlayStart(String transactionId) {
        // Uses StringResultCall, so the answer string itself becomes the task's result.
        return write("game.submitPlayStart", transactionId, StringResultCall::new);
    }

    public Task submitPlayEnd(String transactionId) {
        return write("game.submitPlayEnd", transactionId, NoResultLevel4Call::new);
    }

    public Task sendHeartbeat(String transactionId) {
        return write("game.sendHeartbeat", transactionId, NoResultLevel4Call::new);
    }

    public Task reportTrialEvent(String transactionId) {
        return write("game.reportTrialEvent", transactionId, NoResultCall::new);
    }

    public Task queryRealNameStatus() {
        // No transaction id: org.json's put drops a null value, so this body has no transactionId
        // key.
        return write("game.queryRealNameStatus", null, RealNameCall::new);
    }

    /**
     * Checks the base params, then sends the call with the transaction id in its body.
     */
    private Task write(String order, String transactionId, CallFactory factory) {
        // This must come first, because body reads the activity's package name and would throw on
        // a null activity.
        ApiException exception = checkBaseParams();
        if (exception != null) {
            TaskCompletionSource task = new TaskCompletionSource();
            task.setException(exception);
            return task.getTask();
        }
        return doWrite(factory.create(order, body(transactionId), transactionId));
    }

    private String body(String transactionId) {
        JSONObject json = addBaseParams(new JSONObject());
        try {
            json.put("transactionId", transactionId);
        } catch (JSONException e) {
            HMSLog.e("GameApiClient", "put transactionId failed");
        }
        return json.toString();
    }

    private interface CallFactory {

        ApiCall create(String order, String json, String transactionId);
    }
}
