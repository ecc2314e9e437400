package api;

import android.app.Activity;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import client.ApiClientBase;
import hms.gameservice.NoResultCall;
import hms.gameservice.NoResultLevel4Call;
import hms.gameservice.RealNameCall;
import hms.gameservice.StringResultCall;
import y0.Task;
import y0.i_2;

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
        ApiException exception = checkBaseParams();
        if (exception != null) {
            return failed(exception);
        }
        return doWrite(new StringResultCall("game.submitPlayStart", body(transactionId), transactionId));
    }

    public Task submitPlayEnd(String transactionId) {
        ApiException exception = checkBaseParams();
        if (exception != null) {
            return failed(exception);
        }
        return doWrite(new NoResultLevel4Call("game.submitPlayEnd", body(transactionId), transactionId));
    }

    public Task sendHeartbeat(String transactionId) {
        ApiException exception = checkBaseParams();
        if (exception != null) {
            return failed(exception);
        }
        return doWrite(new NoResultLevel4Call("game.sendHeartbeat", body(transactionId), transactionId));
    }

    public Task reportTrialEvent(String transactionId) {
        ApiException exception = checkBaseParams();
        if (exception != null) {
            return failed(exception);
        }
        return doWrite(new NoResultCall("game.reportTrialEvent", body(transactionId), transactionId));
    }

    public Task queryRealNameStatus() {
        ApiException exception = checkBaseParams();
        if (exception != null) {
            return failed(exception);
        }
        return doWrite(new RealNameCall("game.queryRealNameStatus", body(null), null));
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

    private Task failed(ApiException exception) {
        i_2 task = new i_2();
        task.b(exception);
        return task.a();
    }
}
