/*
 * Declares the two player requests, each answering through a Task.
 */
package client;

import tasks.Task;

/**
 * The player requests a game makes.
 */
public interface PlayersApi {

    Task savePlayerInfo(PlayerInfo playerInfo);

    Task getCurrentPlayer();
}
