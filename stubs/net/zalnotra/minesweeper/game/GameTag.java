// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;

/** A name, with an optional number, that marks a game. */
public class GameTag {

	public enum TagType {
		BEFORE, SERVER
	}

	private final String name;
	private final Integer parameter;

	public GameTag(TagType type, MinesweeperGame game, String name, Integer parameter) {
		this(type, game, name, parameter, null);
	}

	public GameTag(TagType type, MinesweeperGame game, String name, Integer parameter, MinesweeperPlayer player) {
		this.name = name;
		this.parameter = parameter;
	}

	public String getName() {
		return name;
	}

	public Integer getParameter() {
		return parameter;
	}

	@Override
	public String toString() {
		return parameter == null ? name : name + " " + parameter;
	}

}
