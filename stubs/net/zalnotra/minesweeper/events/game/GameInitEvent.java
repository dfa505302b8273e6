// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperMap;

/** After the mines are placed: the players get their weapons. */
public class GameInitEvent extends GameEvent {

	public GameInitEvent(MinesweeperMap map) {
		super(map);
	}

}
