// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import net.zalnotra.minesweeper.weapons.BaseWeapon;

/** A player's weapon used at a field. */
public class MinesweeperMove {

	private final MinesweeperPlayingPlayer player;
	private final MinesweeperField position;
	private final BaseWeapon weapon;

	public MinesweeperMove(MinesweeperPlayingPlayer player, MinesweeperField position, BaseWeapon weapon) {
		this.player = player;
		this.position = position;
		this.weapon = weapon;
	}

	public MinesweeperPlayingPlayer getPlayer() {
		return player;
	}

	public MinesweeperField getMovePosition() {
		return position;
	}

	public BaseWeapon getWeapon() {
		return weapon;
	}

	public String getWeaponType() {
		return weapon.getWeaponType();
	}

}
