/*
 * An API call whose reply body is ignored: parseResult completes the task with null, so callers
 * learn only whether the call succeeded or failed.
 */
package hms.gameservice;

import com.huawei.hms.common.internal.ResponseErrorCode;

import core.ApiCall;
import tasks.TaskCompletionSource;

public class NoResultCall extends ApiCall {

    public NoResultCall(String order, String json, String transcationId) {
        super(order, json, transcationId);
    }

    @Override
    protected void parseResult(ResponseErrorCode error, String result, TaskCompletionSource task) {
        task.setResult(null);
    }
}
