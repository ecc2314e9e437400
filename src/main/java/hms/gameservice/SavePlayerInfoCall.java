/*
 * Save call for player info: the reply is ignored and the task completes with null, and the call
 * declares a minimum version value of 40000000.
 */
package hms.gameservice;

import com.huawei.hms.common.internal.ResponseErrorCode;

import core.ApiCall;
import tasks.TaskCompletionSource;

public class SavePlayerInfoCall extends ApiCall {

    SavePlayerInfoCall(String order, String json, String transcationId) {
        super(order, json, transcationId);
    }

    @Override
    protected void parseResult(ResponseErrorCode err, String jsonStr, TaskCompletionSource task) {
        task.setResult(null);
    }

    @Override
    public int getMinApkVersion() {
        return 40000000;
    }
}
