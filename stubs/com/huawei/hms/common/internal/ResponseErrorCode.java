// Stand-in for the outside answer header: the service app's error code (0 for none) and reason.
package com.huawei.hms.common.internal;

public class ResponseErrorCode {

    private final int errorCode;

    private final String errorReason;

    public ResponseErrorCode(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }
}
