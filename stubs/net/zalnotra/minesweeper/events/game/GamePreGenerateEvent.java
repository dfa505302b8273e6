// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperMap;

/** Before the mines are placed: the fields get their neighbours. */
public class GamePreGenerateEvent extends GameEvent {

	public GamePreGenerateEvent(MinesweeperMap map) {
		super(map);
	}

}
