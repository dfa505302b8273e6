// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.weapons.classic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.BaseWeapon;

/** Opens the closed fields of the 5 x 5 square around a field, a limited number of times. */
public class BombWeapon extends BaseWeapon {

	private final int uses;
	private int used;

	public BombWeapon(int uses) {
		this.uses = uses;
	}

	@Override
	public int getUsesRemaining() {
		return uses - used;
	}

	@Override
	public String getWeaponType() {
		return "B";
	}

	@Override
	public boolean canUse(MinesweeperPlayingPlayer user) {
		return allowedUse(user);
	}

	public boolean allowedUse(MinesweeperPlayingPlayer player) {
		return getUsesRemaining() > 0;
	}

	@Override
	public Collection<MinesweeperField> getFieldsAffected(MinesweeperPlayingPlayer user, MinesweeperField field) {
		List<MinesweeperField> fields = new ArrayList<>();
		for (int y = field.getY() - 2; y <= field.getY() + 2; y++) {
			for (int x = field.getX() - 2; x <= field.getX() + 2; x++) {
				MinesweeperField affected = user.getMap().getPosition(x, y);
				if (affected != null && !affected.isClicked() && !affected.isBlocked()) {
					fields.add(affected);
				}
			}
		}
		return fields;
	}

	@Override
	public boolean useAt(MinesweeperMove move) {
		used++;
		return super.useAt(move);
	}

	@Override
	public void resetUsage() {
		used = 0;
	}

}
