/*
 * Passes the raw reply string through as the task result, and declares API level 4 with a minimum
 * version value of 60300000.
 */
package hms.gameservice;

import com.huawei.hms.common.internal.ResponseErrorCode;

import core.ApiCall;
import tasks.TaskCompletionSource;

public class StringResultCall extends ApiCall {

    public StringResultCall(String order, String json, String transcationId) {
        super(order, json, transcationId);
    }

    @Override
    protected void parseResult(ResponseErrorCode error, String result, TaskCompletionSource task) {
        task.setResult(result);
    }

    @Override
    public int getApiLevel() {
        return 4;
    }

    @Override
    public int getMinApkVersion() {
        return 60300000;
    }
}
