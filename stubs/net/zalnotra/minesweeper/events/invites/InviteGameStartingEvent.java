// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.invites;

import net.zalnotra.minesweeper.game.MinesweeperGame;

/** The game of an invite has been generated and is about to be played. */
public class InviteGameStartingEvent {

	private final MinesweeperGame game;

	public InviteGameStartingEvent(MinesweeperGame game) {
		this.game = game;
	}

	public MinesweeperGame getGame() {
		return game;
	}

}
