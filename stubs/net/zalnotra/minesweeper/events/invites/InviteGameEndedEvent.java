// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.invites;

import net.zalnotra.minesweeper.game.MinesweeperGame;

/** The game of an invite is over. */
public class InviteGameEndedEvent {

	private final MinesweeperGame game;

	public InviteGameEndedEvent(MinesweeperGame game) {
		this.game = game;
	}

	public MinesweeperGame getGame() {
		return game;
	}

}
