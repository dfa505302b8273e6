// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.events.game.GameInitEvent;
import net.zalnotra.minesweeper.events.game.GamePreGenerateEvent;

/**
 * The board of a game: 16 x 16 fields, the playing players and whose turn it is. The text formats
 * of saveMap, setMinePositions and MinesweeperGame.performClicks hold no spaces.
 */
public abstract class MinesweeperMap {

	private static final int SIZE = 16;

	private final List<MinesweeperField> fields = new ArrayList<>();
	final List<MinesweeperPlayingPlayer> playingPlayers = new ArrayList<>();
	private volatile int currentPlayer;
	volatile boolean over;

	MinesweeperMap() {
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				fields.add(new MinesweeperField(this, x, y));
			}
		}
	}

	/** Hands the event to the game's active plugins. */
	abstract void call(Object event);

	/** Ends the game when at most one playing player is left. */
	abstract void checkEnd();

	/** The players and observers, who see the board. */
	public abstract Collection<MinesweeperPlayer> getViewers();

	void generate(int mines) {
		call(new GamePreGenerateEvent(this));
		List<MinesweeperField> shuffled = new ArrayList<>(fields);
		Collections.shuffle(shuffled);
		for (MinesweeperField field : shuffled.subList(0, mines)) {
			field.setMine(true);
		}
		updateValues();
		call(new GameInitEvent(this));
	}

	private void updateValues() {
		for (MinesweeperField field : fields) {
			int value = 0;
			for (MinesweeperField neighbor : field.getNeighbors()) {
				if (neighbor.isMine()) {
					value++;
				}
			}
			field.setValue(value);
		}
	}

	public int getFieldWidth() {
		return SIZE;
	}

	public int getFieldHeight() {
		return SIZE;
	}

	/** Null outside the board. */
	public MinesweeperField getPosition(int x, int y) {
		return x < 0 || y < 0 || x >= SIZE || y >= SIZE ? null : fields.get(y * SIZE + x);
	}

	/** "x,y" */
	MinesweeperField getPosition(String coordinate) {
		String[] xy = coordinate.split(",");
		return getPosition(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
	}

	/** Every field, row by row. */
	public List<MinesweeperField> getIteration() {
		return Collections.unmodifiableList(fields);
	}

	public List<MinesweeperPlayingPlayer> getPlayingPlayers() {
		return new ArrayList<>(playingPlayers);
	}

	/** The player's first seat, or null. */
	public MinesweeperPlayingPlayer getPlayingPlayer(MinesweeperPlayer player) {
		for (MinesweeperPlayingPlayer playingPlayer : playingPlayers) {
			if (playingPlayer.getPlayer() == player) {
				return playingPlayer;
			}
		}
		return null;
	}

	public MinesweeperPlayingPlayer getCurrentPlayer() {
		return playingPlayers.get(currentPlayer);
	}

	public int getMinesCount() {
		int mines = 0;
		for (MinesweeperField field : fields) {
			if (field.isMine()) {
				mines++;
			}
		}
		return mines;
	}

	/** The mines not opened yet. */
	public int getMinesLeft() {
		int mines = 0;
		for (MinesweeperField field : fields) {
			if (field.isMine() && !field.isClicked()) {
				mines++;
			}
		}
		return mines;
	}

	public boolean isGameOver() {
		return over;
	}

	public void setCurrentPlayerTurn(int index) {
		currentPlayer = index;
	}

	/** The turn goes to the next player who is not eliminated. */
	public void nextTurn() {
		for (int i = 1; i <= playingPlayers.size(); i++) {
			int next = (currentPlayer + i) % playingPlayers.size();
			if (!playingPlayers.get(next).isEliminated()) {
				currentPlayer = next;
				return;
			}
		}
	}

	/**
	 * Four characters a field, row by row: the value, M for a mine, B for blocked, and '.' for
	 * closed, '+' for opened by nobody or 'a' plus the index of the player it was opened for.
	 */
	public String saveMap() {
		StringBuilder map = new StringBuilder();
		for (MinesweeperField field : fields) {
			map.append(field.getValue()).append(field.isMine() ? 'M' : '-').append(field.isBlocked() ? 'B' : '-');
			map.append(!field.isClicked() ? '.' : field.getOwner() == null ? '+' : (char) ('a' + field.getOwner().getIndex()));
		}
		return map.toString();
	}

	/** Reads what saveMap wrote. */
	public void loadMap(String map) {
		for (int i = 0; i < fields.size(); i++) {
			MinesweeperField field = fields.get(i);
			String code = map.substring(4 * i, 4 * i + 4);
			field.setValue(code.charAt(0) - '0');
			field.setMine(code.charAt(1) == 'M');
			field.setBlocked(code.charAt(2) == 'B');
			field.inactivate();
			if (code.charAt(3) != '.') {
				field.open(code.charAt(3) == '+' ? null : playingPlayers.get(code.charAt(3) - 'a'));
			}
		}
	}

	/** Mines exactly at the listed fields, "x,y;x,y;...", and the values counted again. */
	public void setMinePositions(String positions) {
		for (MinesweeperField field : fields) {
			field.setMine(false);
		}
		for (String coordinate : positions.split(";")) {
			if (!coordinate.isEmpty()) {
				getPosition(coordinate).setMine(true);
			}
		}
		updateValues();
	}

	/** Every field closed, not blocked, mine-free and 0. */
	public void clear() {
		for (MinesweeperField field : fields) {
			field.inactivate();
			field.setMine(false);
			field.setBlocked(false);
			field.setValue(0);
		}
	}

}
