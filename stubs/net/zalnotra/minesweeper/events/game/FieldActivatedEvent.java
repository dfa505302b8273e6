// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.game;

import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperMap;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

/** A field was opened, for a player or (null) for nobody. */
public class FieldActivatedEvent extends GameEvent {

	private final MinesweeperField field;
	private final MinesweeperPlayingPlayer player;

	public FieldActivatedEvent(MinesweeperMap map, MinesweeperField field, MinesweeperPlayingPlayer player) {
		super(map);
		this.field = field;
		this.player = player;
	}

	public MinesweeperField getField() {
		return field;
	}

	public MinesweeperPlayingPlayer getPlayingPlayer() {
		return player;
	}

}
