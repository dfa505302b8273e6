// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

import net.zalnotra.minesweeper.events.EventListener;

/**
 * A plugin that the server loads. A plugin whose canBeChosenBy answers false is server-wide and gets
 * the events of every game; the others are game plugins, chosen by name in an invite.
 */
public abstract class MinesweeperPlugin {

	public abstract void onEnable();

	public abstract void onDisable();

	public abstract boolean canBeChosenBy(MinesweeperPlayer player);

	/** The server takes the listener's @Command methods. */
	public void registerListener(EventListener listener) {
		Minesweeper.getServer().addCommands(listener);
	}

	public String getSimpleName() {
		return getClass().getSimpleName();
	}

}
