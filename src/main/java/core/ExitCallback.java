/*
 * The game's hook for being told to exit, kept by CallbackHolder.
 */
package core;

/**
 * Given by the game: called when the library ends play.
 */
public interface ExitCallback {

    void onExit();
}
