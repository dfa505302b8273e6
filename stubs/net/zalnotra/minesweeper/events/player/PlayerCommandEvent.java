// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.player;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperServer;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperMap;

/** A chat command typed by a player: "/command parameter ...". */
public class PlayerCommandEvent {

	private final MinesweeperPlayer player;
	private final String fullCommand;
	private final String[] parameters;

	public PlayerCommandEvent(MinesweeperPlayer player, String fullCommand) {
		this.player = player;
		this.fullCommand = fullCommand;
		this.parameters = fullCommand.isEmpty() ? new String[0] : fullCommand.split(" +");
	}

	public MinesweeperPlayer getPlayer() {
		return player;
	}

	public MinesweeperServer getServer() {
		return player.getServer();
	}

	public MinesweeperGame getGame() {
		return player.getGame();
	}

	public MinesweeperMap getMap() {
		return player.getGame();
	}

	/** Null past the last parameter. */
	public String getParameter(int i) {
		return i < parameters.length ? parameters[i] : null;
	}

	public String[] getParameters() {
		return parameters;
	}

	public int getParameterInt(int i, int defaultValue) {
		try {
			return Integer.parseInt(getParameter(i));
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The text after the command word. */
	public String getFullCommand() {
		return fullCommand;
	}

}
