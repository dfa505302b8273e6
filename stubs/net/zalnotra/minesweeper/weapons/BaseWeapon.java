// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.weapons;

import java.util.Collection;

import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

/** What a player uses for a move, named by its weapon type in "/click X Y TYPE". */
public abstract class BaseWeapon {

	/** Negative: never used up. */
	public abstract int getUsesRemaining();

	public abstract String getWeaponType();

	public abstract boolean canUse(MinesweeperPlayingPlayer user);

	public abstract Collection<MinesweeperField> getFieldsAffected(MinesweeperPlayingPlayer user, MinesweeperField field);

	public boolean canUseAt(MinesweeperPlayingPlayer user, MinesweeperField field) {
		return !getFieldsAffected(user, field).isEmpty();
	}

	/** Opens the affected fields for the moving player. */
	public boolean useAt(MinesweeperMove move) {
		for (MinesweeperField field : getFieldsAffected(move.getPlayer(), move.getMovePosition())) {
			field.activate(move);
		}
		return true;
	}

	public void resetUsage() {
	}

}
