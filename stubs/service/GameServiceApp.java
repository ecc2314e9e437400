// Stand-in for the on-device service app: it answers each request at once, from plain memory.
package service;

import com.huawei.hms.common.internal.ResponseErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServiceApp {

    /**
     * The error code for a heartbeat whose play session is not open.
     */
    public static final int SESSION_NOT_OPEN = 7006;

    private static final GameServiceApp INSTANCE = new GameServiceApp();

    private int version;

    private JSONObject player;

    private int periodic;

    private String prompt;

    private boolean realNamed;

    private JSONObject playerInfo;

    private final Map<String, Integer> errorCodes = new HashMap<>();

    private final Set<String> openSessions = new HashSet<>();

    private final List<Request> requests = new ArrayList<>();

    private GameServiceApp() {
        reset();
    }

    public static GameServiceApp getInstance() {
        return INSTANCE;
    }

    /**
     * Back to a new install: new enough for every call, no one signed in, nothing received.
     */
    public synchronized void reset() {
        version = 60300000;
        player = null;
        periodic = 0;
        prompt = null;
        realNamed = false;
        playerInfo = null;
        errorCodes.clear();
        openSessions.clear();
        requests.clear();
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public synchronized void signIn(String playerId, String displayName) {
        try {
            player = new JSONObject().put("playerId", playerId).put("displayName", displayName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The anti-addiction period (minutes) and prompt for the signed-in player.
     */
    public synchronized void setAntiAddiction(int periodic, String prompt) {
        this.periodic = periodic;
        this.prompt = prompt;
    }

    public synchronized void setRealNamed(boolean realNamed) {
        this.realNamed = realNamed;
    }

    /**
     * Answers every later request of this order with the error code.
     */
    public synchronized void setErrorCode(String order, int errorCode) {
        errorCodes.put(order, errorCode);
    }

    public synchronized JSONObject getPlayerInfo() {
        return playerInfo;
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Takes a request and answers it at once, in the caller's thread.
     */
    public void request(String order, String json, String transactionId, int apiLevel, Answer answer) {
        int errorCode = 0;
        String result = "";
        synchronized (this) {
            try {
                JSONObject body = new JSONObject(json);
                requests.add(new Request(order, body, transactionId, apiLevel));
                if (errorCodes.containsKey(order)) {
                    errorCode = errorCodes.get(order);
                } else if ("game.getCurrentPlayer".equals(order) && player != null) {
                    JSONObject answerJson = new JSONObject(player.toString());
                    if (body.optBoolean("needAntiAddiction")) {
                        answerJson.put("periodic", periodic).put("prompt", prompt);
                    }
                    result = answerJson.toString();
                } else if ("game.savePlayerInfo".equals(order)) {
                    playerInfo = body.getJSONObject("playerInfo");
                } else if ("game.submitPlayStart".equals(order)) {
                    String sessionId = UUID.randomUUID().toString();
                    openSessions.add(sessionId);
                    result = new JSONObject().put("transactionId", sessionId).toString();
                } else if ("game.sendHeartbeat".equals(order)) {
                    errorCode = openSessions.contains(body.optString("transactionId")) ? 0 : SESSION_NOT_OPEN;
                } else if ("game.submitPlayEnd".equals(order)) {
                    openSessions.remove(body.optString("transactionId"));
                } else if ("game.queryRealNameStatus".equals(order)) {
                    result = new JSONObject().put("isRealedName", realNamed).toString();
                }
            } catch (JSONException e) {
                errorCode = 7001;
            }
        }
        answer.onAnswer(new ResponseErrorCode(errorCode, errorCode == 0 ? "" : "refused: " + order), result);
    }

    /**
     * Receives the service app's answer to one request.
     */
    public interface Answer {

        void onAnswer(ResponseErrorCode error, String result);
    }

    /**
     * A request as the service app received it.
     */
    public static class Request {

        public final String order;

        public final JSONObject body;

        public final String transactionId;

        public final int apiLevel;

        Request(String order, JSONObject body, String transactionId, int apiLevel) {
            this.order = order;
            this.body = body;
            this.transactionId = transactionId;
            this.apiLevel = apiLevel;
        }
    }
}
