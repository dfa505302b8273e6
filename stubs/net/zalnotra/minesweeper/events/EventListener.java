// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events;

/** An object handed to MinesweeperPlugin.registerListener; the server takes its @Command methods. */
public interface EventListener {
}
