/*
 * Builds the player from the JSON answer string, keeping only its id and display name.
 */
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current player, read from the service app's answer.
 */
public class Player {

    private String playerId;

    private String displayName;

    public Player(String json, AuthHuaweiId authId) {
        try {
            // If the string is not JSON, parsing throws and both fields stay null; a missing key
            // gives an empty string instead.
            JSONObject jsonObj = new JSONObject(json);
            playerId = jsonObj.optString("playerId");
            displayName = jsonObj.optString("displayName");
        } catch (JSONException e) {
            HMSLog.e("Player", "player parse json failed");
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
