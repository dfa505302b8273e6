// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperMap;
import net.zalnotra.minesweeper.game.MinesweeperMove;

/** A weapon was used; the turn has not moved yet. */
public class PlayerAfterMoveEvent extends GameEvent {

	private final MinesweeperMove move;

	public PlayerAfterMoveEvent(MinesweeperMap map, MinesweeperMove move) {
		super(map);
		this.move = move;
	}

	public MinesweeperMove getMove() {
		return move;
	}

}
