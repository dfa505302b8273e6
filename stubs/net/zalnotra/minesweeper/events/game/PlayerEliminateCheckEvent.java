// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperMap;

/** After each move; unless a handler cancels it, the server's own elimination rule runs. */
public class PlayerEliminateCheckEvent extends GameEvent {

	private boolean cancelled;

	public PlayerEliminateCheckEvent(MinesweeperMap map) {
		super(map);
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

}
