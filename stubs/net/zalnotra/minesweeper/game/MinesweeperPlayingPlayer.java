// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import java.util.ArrayList;
import java.util.List;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.weapons.BaseWeapon;

/** A player's seat in one game. */
public class MinesweeperPlayingPlayer {

	private final MinesweeperMap map;
	private final MinesweeperPlayer player;
	private final int index;
	private final List<BaseWeapon> weapons = new ArrayList<>();
	private volatile int resultPosition;

	MinesweeperPlayingPlayer(MinesweeperMap map, MinesweeperPlayer player, int index) {
		this.map = map;
		this.player = player;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return player.getName();
	}

	@Override
	public String toString() {
		return getName() + " (" + getScore() + ")";
	}

	/** The mines opened for this player. */
	public int getScore() {
		int score = 0;
		for (MinesweeperField field : map.getIteration()) {
			if (field.isMine() && field.isClicked() && field.getOwner() == this) {
				score++;
			}
		}
		return score;
	}

	/** 0 until the player is eliminated; 1 is the winner. */
	public int getResultPosition() {
		return resultPosition;
	}

	public MinesweeperPlayer getPlayer() {
		return player;
	}

	public MinesweeperMap getMap() {
		return map;
	}

	public boolean isAI() {
		return player.isAI();
	}

	public boolean isEliminated() {
		return resultPosition > 0;
	}

	/** Gives the worst position still free; with one player left, the game is over. */
	public void eliminateLoss() {
		if (isEliminated()) {
			return;
		}
		int position = 0;
		for (MinesweeperPlayingPlayer other : map.getPlayingPlayers()) {
			if (!other.isEliminated()) {
				position++;
			}
		}
		resultPosition = position;
		map.checkEnd();
	}

	public void giveWeapon(BaseWeapon weapon) {
		weapons.add(weapon);
	}

	/** The first weapon of that type, or the first weapon for null. */
	public BaseWeapon getWeapon(String type) {
		for (BaseWeapon weapon : weapons) {
			if (type == null || weapon.getWeaponType().equals(type)) {
				return weapon;
			}
		}
		return null;
	}

}
