/*
 * Fetches the current player. A non-empty reply becomes a Player, may start the anti-addiction
 * countdown when an exit callback is registered, and starts play-time counting. An error reply
 * with code 7025 calls the exit callback before the usual error handling. The caller sets the API
 * level after construction, and that level chooses the minimum version value.
 */
package hms.gameservice;

import android.text.TextUtils;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import core.ApiCall;
import core.CallbackHolder;
import core.ExitCallback;
import tasks.TaskCompletionSource;

import org.json.JSONObject;

public class PlayerCall extends ApiCall {

    private AuthHuaweiId authId;
    private int apiLevel;

    PlayerCall(String order, String json, AuthHuaweiId authId, String transcationId) {
        super(order, json, transcationId);
        this.authId = authId;
    }

    @Override
    protected void handleError(ResponseErrorCode rtnCode, TaskCompletionSource task) {
        // The exit callback runs before super.handleError, so it fires before the task fails.
        if (7025 == rtnCode.getErrorCode()) {
            ExitCallback callback = CallbackHolder.getInstance().getCallback();
            if (callback != null) {
                callback.onExit();
            }
        }
        super.handleError(rtnCode, task);
    }

    @Override
    protected void parseResult(ResponseErrorCode error, String result, TaskCompletionSource task) {
        // A null or empty reply completes the task with null and starts no counting.
        if (!TextUtils.isEmpty(result)) {
            ExitCallback callback = CallbackHolder.getInstance().getCallback();
            if (callback != null) {
                applyAntiAddiction(result);
            }
            task.setResult(new Player(result, authId));
            // 获取玩家信息成功后开始统计游戏时长
            CountGameDurationService.getInstance().startCountDuration();

        } else {
            task.setResult(null);
        }
    }

    /**
     * 防沉迷服务启动
     *
     * @param result 游戏服务端返回结果
     */
    private void applyAntiAddiction(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // optInt returns 0 when periodic is missing, which skips anti-addiction.
            int periodic = json.optInt("periodic");
            String prompt = json.optString("prompt");
            if (periodic > 0) {
                AntiAddictionService.getInstance().startAntiAddiction(periodic, prompt);
            }
        } catch (Exception e) {
            HMSLog.e("PlayerTaskApiCall", "anti-addiction from json meet exception");
        }
    }

    void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    @Override
    public int getApiLevel() {
        return apiLevel;
    }

    @Override
    public int getMinApkVersion() {
        // Level 3 or above requires 50005000, lower levels 30000000; e.g. getCurrentPlayer sets
        // level 3 and the cached path sets level 1.
        return apiLevel >= 3 ? 50005000 : 30000000;
    }
}
