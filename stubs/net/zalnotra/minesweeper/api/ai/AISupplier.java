// Stand-in for the game server, which is not in this repository (see README): an AI's move choice.
package net.zalnotra.minesweeper.api.ai;

import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public interface AISupplier {

	/** The move this AI would make for the player, or null when it has none. */
	MinesweeperMove play(MinesweeperPlayingPlayer player);

}
