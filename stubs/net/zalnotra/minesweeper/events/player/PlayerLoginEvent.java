// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.player;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;

public class PlayerLoginEvent {

	private final MinesweeperPlayer player;

	public PlayerLoginEvent(MinesweeperPlayer player) {
		this.player = player;
	}

	public MinesweeperPlayer getPlayer() {
		return player;
	}

}
