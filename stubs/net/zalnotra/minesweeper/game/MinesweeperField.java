// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import java.util.LinkedHashSet;
import java.util.Set;

import net.zalnotra.minesweeper.api.FieldInfo;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.events.game.FieldActivatedEvent;

public class MinesweeperField {

	private final MinesweeperMap map;
	private final int x;
	private final int y;
	private final Set<MinesweeperField> neighbors = new LinkedHashSet<>();
	private boolean mine;
	private boolean clicked;
	private boolean blocked;
	private int value;
	private MinesweeperPlayingPlayer owner;

	MinesweeperField(MinesweeperMap map, int x, int y) {
		this.map = map;
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** "x,y", as /click, /mines and /clicks take it. */
	public String getCoordinate() {
		return x + "," + y;
	}

	/** Filled by the GamePreGenerateEvent handlers; the value counts the mines among them. */
	public Set<MinesweeperField> getNeighbors() {
		return neighbors;
	}

	public boolean isMine() {
		return mine;
	}

	public boolean isClicked() {
		return clicked;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public int getValue() {
		return value;
	}

	/** The player the field was opened for; a mine counts for that player's score. */
	public MinesweeperPlayingPlayer getOwner() {
		return owner;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	void open(MinesweeperPlayingPlayer player) {
		clicked = true;
		owner = player;
	}

	/** Opens the field for nobody. */
	public void activate() {
		activate((MinesweeperPlayingPlayer) null);
	}

	public void activate(MinesweeperMove move) {
		activate(move.getPlayer());
	}

	public void activate(MinesweeperPlayingPlayer player) {
		open(player);
		map.call(new FieldActivatedEvent(map, this, player));
	}

	public void inactivate() {
		clicked = false;
		owner = null;
	}

	/** The field as it really is. */
	public FieldInfo getInfo() {
		return blocked ? FieldInfo.BLOCKED : !clicked ? FieldInfo.UNCLICKED : new FieldInfo(value).setMine(mine);
	}

	/** Shows the player the real field again, in place of what sendFieldInfo showed. */
	public void sendInfoToPlayer(MinesweeperPlayingPlayer player) {
		player.getPlayer().sendFieldInfo(this, null);
	}

	public void sendInfoToPlayers() {
		for (MinesweeperPlayer viewer : map.getViewers()) {
			viewer.sendFieldInfo(this, null);
		}
	}

}
