/*
 * A plain holder of the six strings a game saves about its player; the fields are set and read
 * only through the accessors, and nothing here checks them.
 */
package client;

/**
 * What a game saves of its player. At least one of openId and playerId is required.
 */
public class PlayerInfo {

    private String rank;

    private String role;

    private String area;

    /**
     * Spelled sociaty; the saved record uses this same spelling as its key.
     */
    private String sociaty;

    /**
     * A save with neither playerId nor openId set fails with status 7005 and is not sent.
     */
    private String playerId;

    private String openId;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSociaty() {
        return sociaty;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
