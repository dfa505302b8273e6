// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

public class Minesweeper {

	static MinesweeperServer server;

	/** The server that was started last. */
	public static MinesweeperServer getServer() {
		return server;
	}

}
