// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.weapons.classic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.BaseWeapon;

/** Opens one closed field. */
public class ClickWeapon extends BaseWeapon {

	@Override
	public int getUsesRemaining() {
		return -1;
	}

	@Override
	public String getWeaponType() {
		return "C";
	}

	@Override
	public boolean canUse(MinesweeperPlayingPlayer user) {
		return true;
	}

	@Override
	public Collection<MinesweeperField> getFieldsAffected(MinesweeperPlayingPlayer user, MinesweeperField field) {
		List<MinesweeperField> fields = new ArrayList<>();
		if (!field.isClicked() && !field.isBlocked()) {
			fields.add(field);
		}
		return fields;
	}

}
