// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperMap;

/** An event of one game, handed to that game's active plugins. */
public class GameEvent {

	private final MinesweeperMap map;

	public GameEvent(MinesweeperMap map) {
		this.map = map;
	}

	public MinesweeperMap getMap() {
		return map;
	}

	public MinesweeperGame getGame() {
		return (MinesweeperGame) map;
	}

}
