/*
 * Client for player operations. Each public method reports an analytics entry to get a transaction
 * id, then checks the base parameters. It then builds a JSON request on top of the base parameters
 * and hands an ApiCall to doWrite, returning that call's Task. Validation failures come back as a
 * failed Task. getCurrentPlayer and getCurrentPlayerCached share requestCurrentPlayer and differ
 * only in the strategy flag and API level.
 */
package hms.gameservice;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.Checker;

import client.ApiClientBase;
import client.PlayerInfo;
import client.PlayersApi;
import core.CallbackHolder;
import core.ExitCallback;
import tasks.Task;
import tasks.TaskCompletionSource;
import util.BackgroundChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayersClient extends ApiClientBase implements PlayersApi {

    /**
     * 构造函数
     *
     * @param activity activity
     * @param authId   华为帐号认证信息
     */
    public PlayersClient(Activity activity, AuthHuaweiId authId) {
        super(activity, authId);
    }

    /**
     * 保存玩家信息请求参数校验
     *
     * @param playerInfo the player info
     * @return Api Exception
     */
    private ApiException validatePlayerInfo(PlayerInfo playerInfo) {
        // Fails only when both openId and playerId are empty; either one is enough.
        if (TextUtils.isEmpty(playerInfo.getOpenId()) && TextUtils.isEmpty(playerInfo.getPlayerId())) {
            HMSLog.e("PlayersClientImpl", "openid and playerid all empty");
            Status status = new Status(7005, "openid and playerid all empty");
            return new ApiException(status);
        }
        return null;
    }

    /**
     * 保存玩家信息
     *
     * @param playerInfo the player info
     */
    @Override
    public Task savePlayerInfo(PlayerInfo playerInfo) {
        // The analytics entry is reported before any validation, so it is reported even for calls
        // that then fail.
        String transcationId = HiAnalyticsClient.reportEntry(getContext(), "game.savePlayerInfo",
                BackgroundChecker.getSdkVersion(getContext()));
        Checker.checkNonNull(playerInfo);
        TaskCompletionSource task = new TaskCompletionSource();
        // Base parameter errors are checked before player-info errors.
        ApiException exception = checkBaseParams();
        if (exception != null) {
            task.setException(exception);
            return task.getTask();
        }
        exception = validatePlayerInfo(playerInfo);
        if (exception != null) {
            task.setException(exception);
            return task.getTask();
        }
        JSONObject json = addBaseParams(new JSONObject());
        try {
            JSONObject infoJ = new JSONObject();
            infoJ.put("rank", playerInfo.getRank());
            infoJ.put("role", playerInfo.getRole());
            infoJ.put("area", playerInfo.getArea());
            infoJ.put("sociaty", playerInfo.getSociaty());
            infoJ.put("playerId", playerInfo.getPlayerId());
            infoJ.put("openId", playerInfo.getOpenId());
            // All player fields are nested under the playerInfo key of the request.
            json.put("playerInfo", infoJ);
        } catch (JSONException e) {
            HMSLog.e("PlayersClientImpl", "save player parse json failed");
            task.setException(new ApiException(new Status(7001, "save player parse json failed")));
            return task.getTask();
        }
        SavePlayerInfoCall call = new SavePlayerInfoCall("game.savePlayerInfo", json.toString(), transcationId);
        return doWrite(call);
    }

    /**
     * 获取玩家信息
     */
    @Override
    public Task getCurrentPlayer() {
        // Strategy flag 1 with API level 3.
        return requestCurrentPlayer(1, 3);
    }

    public Task getCurrentPlayerCached() {
        // Strategy flag 0 with API level 1, which lowers the minimum version value that PlayerCall
        // requires.
        return requestCurrentPlayer(0, 1);
    }

    private Task requestCurrentPlayer(int strategyFlag, int apiLevel) {
        String transcationId = HiAnalyticsClient.reportEntry(getContext(), "game.getCurrentPlayer",
                BackgroundChecker.getSdkVersion(getContext()));
        TaskCompletionSource task = new TaskCompletionSource();
        //基础参数校验
        ApiException exception = checkBaseParams();
        if (exception != null) {
            task.setException(exception);
            return task.getTask();
        }
        JSONObject json = addBaseParams(new JSONObject());
        try {
            json.put("strategyFlag", strategyFlag);
            ExitCallback callback = CallbackHolder.getInstance().getCallback();
            // needAntiAddiction is true only when an exit callback is registered; PlayerCall
            // starts anti-addiction only in that case too.
            json.put("needAntiAddiction", callback != null);

        } catch (JSONException e) {
            // A JSON failure is only logged, and the request is still sent with the fields added
            // so far.
            HMSLog.e("PlayersClientImpl", "base requestBody create failed. ");
        }
        // authId is null here, so the resulting Player is built with a null auth id.
        PlayerCall call = new PlayerCall("game.getCurrentPlayer", json.toString(), null, transcationId);
        call.setApiLevel(apiLevel);
        return doWrite(call);
    }

}
