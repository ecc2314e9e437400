/*
 * Describes one request to the service app and how its answer ends a task. The fields are fixed at
 * construction and read by doWrite. Subclasses may raise the API level or the minimum version, and
 * must supply parseResult. The error path defaults to failing the task with the answer's code and
 * reason.
 */
package core;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.support.api.client.Status;

import tasks.TaskCompletionSource;

/**
 * A request to the service app: what is sent, and how its answer ends the task.
 */
public abstract class ApiCall {

    private final String order;

    private final String json;

    private final String transactionId;

    public ApiCall(String order, String json, String transactionId) {
        this.order = order;
        this.json = json;
        this.transactionId = transactionId;
    }

    public String getOrder() {
        return order;
    }

    public String getJson() {
        return json;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The level sent with the request; subclasses return higher levels where their order needs it.
     */
    public int getApiLevel() {
        return 1;
    }

    /**
     * doWrite fails the task without sending a request when the service app's version is below
     * this.
     */
    public int getMinApkVersion() {
        return 30000000;
    }

    /**
     * Hands the service app's answer to handleError when its error code is not 0, else to
     * parseResult.
     */
    public void onResponse(ResponseErrorCode error, String result, TaskCompletionSource task) {
        if (error.getErrorCode() != 0) {
            handleError(error, task);
        } else {
            parseResult(error, result, task);
        }
    }

    protected void handleError(ResponseErrorCode rtnCode, TaskCompletionSource task) {
        task.setException(new ApiException(new Status(rtnCode.getErrorCode(), rtnCode.getErrorReason())));
    }

    protected abstract void parseResult(ResponseErrorCode error, String result, TaskCompletionSource task);
}
