// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperMap;

/** The game is over. */
public class GameEndedEvent extends GameEvent {

	public GameEndedEvent(MinesweeperMap map) {
		super(map);
	}

}
