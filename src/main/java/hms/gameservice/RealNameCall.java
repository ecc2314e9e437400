/*
 * Reads the isRealedName flag from the JSON reply and completes the task with it as a Boolean; a
 * missing flag gives false, and an unparsable reply also gives false instead of failing the task.
 */
package hms.gameservice;

import com.huawei.hms.common.internal.ResponseErrorCode;

import core.ApiCall;
import tasks.TaskCompletionSource;

import org.json.JSONObject;

public class RealNameCall extends ApiCall {

    public RealNameCall(String order, String json, String transcationId) {
        super(order, json, transcationId);
    }

    @Override
    protected void parseResult(ResponseErrorCode error, String result, TaskCompletionSource task) {
        Boolean isRealNamed;
        try {
            JSONObject jsonObj = new JSONObject(result);
            isRealNamed = jsonObj.optBoolean("isRealedName");
        } catch (Exception e) {
            isRealNamed = Boolean.FALSE;
        }
        task.setResult(isRealNamed);
    }
}
