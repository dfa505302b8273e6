// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zalnotra.UtilZalnotraUtils;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.api.MinesweeperServer;
import net.zalnotra.minesweeper.api.ai.AISupplier;
import net.zalnotra.minesweeper.events.game.GameEndedEvent;
import net.zalnotra.minesweeper.events.game.PlayerAfterMoveEvent;
import net.zalnotra.minesweeper.events.game.PlayerEliminateCheckEvent;
import net.zalnotra.minesweeper.events.invites.InviteGameEndedEvent;
import net.zalnotra.minesweeper.weapons.classic.ClickWeapon;

/**
 * A game with 51 mines: its rules, events, chat and observers. In a game started by an invite the
 * server plays the AIs' turns, each after the AI delay; in an AI test game only callAI() does.
 */
public class MinesweeperGame extends MinesweeperMap {

	private static final int MINES = 51;

	private final MinesweeperServer server;
	private final int id;
	private final List<MinesweeperPlayer> players;
	private final List<MinesweeperPlayer> observers = new CopyOnWriteArrayList<>();
	private final List<MinesweeperPlugin> plugins;
	private final boolean fromInvite;
	private final List<GameTag> tags = new CopyOnWriteArrayList<>();
	private volatile int aiDelay;
	private boolean aiScheduled;
	private volatile int clickCount;

	public MinesweeperGame(MinesweeperServer server, int id, List<MinesweeperPlayer> players, List<MinesweeperPlugin> plugins, boolean fromInvite) {
		this.server = server;
		this.id = id;
		this.players = new ArrayList<>(players);
		this.plugins = plugins;
		this.fromInvite = fromInvite;
		for (MinesweeperPlayer player : players) {
			playingPlayers.add(new MinesweeperPlayingPlayer(this, player, playingPlayers.size()));
			player.setGame(this, true);
		}
		generate(MINES);
	}

	@Override
	void call(Object event) {
		server.call(event, plugins);
	}

	/** Shows the board to the players, then lets the AIs play. */
	public synchronized void start() {
		showBoard(players);
		scheduleAI(true);
	}

	/** Uses the move's weapon if it can be used there; false when the move was not made. */
	public synchronized boolean move(MinesweeperMove move) {
		if (!play(move)) {
			return false;
		}
		if (!isGameOver()) {
			showBoard(players);
			scheduleAI(false);
		}
		return true;
	}

	private boolean play(MinesweeperMove move) {
		MinesweeperPlayingPlayer player = move.getPlayer();
		MinesweeperField field = move.getMovePosition();
		if (isGameOver() || field == null || !move.getWeapon().canUse(player) || !move.getWeapon().canUseAt(player, field)) {
			return false;
		}
		int minesLeft = getMinesLeft();
		if (!move.getWeapon().useAt(move)) {
			return false;
		}
		call(new PlayerAfterMoveEvent(this, move));
		clickCount++;
		// Whoever opens a mine plays again.
		if (getMinesLeft() == minesLeft) {
			nextTurn();
		}
		sendChatMessage(player.getName() + " used " + move.getWeaponType() + " at " + field.getCoordinate() + ": " + UtilZalnotraUtils.implode(", ", playingPlayers));
		PlayerEliminateCheckEvent check = new PlayerEliminateCheckEvent(this);
		call(check);
		if (!check.isCancelled()) {
			int leader = 0;
			for (MinesweeperPlayingPlayer pp : playingPlayers) {
				leader = Math.max(leader, pp.getScore());
			}
			for (MinesweeperPlayingPlayer pp : playingPlayers) {
				if (pp.getScore() + getMinesLeft() < leader) {
					pp.eliminateLoss();
				}
			}
		}
		if (!isGameOver() && getCurrentPlayer().isEliminated()) {
			nextTurn();
		}
		return true;
	}

	@Override
	void checkEnd() {
		List<MinesweeperPlayingPlayer> left = new ArrayList<>();
		for (MinesweeperPlayingPlayer pp : playingPlayers) {
			if (!pp.isEliminated()) {
				left.add(pp);
			}
		}
		if (over || left.size() > 1) {
			return;
		}
		over = true;
		for (MinesweeperPlayingPlayer pp : left) {
			pp.eliminateLoss();
		}
		call(new GameEndedEvent(this));
		showBoard(getViewers());
		if (fromInvite) {
			server.call(new InviteGameEndedEvent(this), null);
		}
	}

	private void scheduleAI(boolean later) {
		if (!fromInvite || isGameOver() || !getCurrentPlayer().isAI() || aiScheduled) {
			return;
		}
		if (aiDelay <= 0 && !later) {
			callAI();
			return;
		}
		aiScheduled = true;
		server.schedule(this::scheduledAI, aiDelay);
	}

	private synchronized void scheduledAI() {
		aiScheduled = false;
		callAI();
	}

	/** The current player, when it is an AI, makes the move its AI chooses. */
	public synchronized void callAI() {
		MinesweeperPlayingPlayer player = getCurrentPlayer();
		if (isGameOver() || !player.isAI()) {
			return;
		}
		MinesweeperMove move = getMapFactory().ai(player, server.getAI(player.getName())).play(player);
		if (move != null) {
			move(move);
		}
	}

	/** The game builds its players' AIs itself. */
	public MinesweeperGame getMapFactory() {
		return this;
	}

	public AISupplier ai(MinesweeperPlayingPlayer player, AISupplier ai) {
		return ai;
	}

	/** Each field as a click of the player whose turn it is: "x,y;x,y;...". */
	public synchronized void performClicks(String clicks) {
		for (String coordinate : clicks.split(";")) {
			if (!coordinate.isEmpty()) {
				play(new MinesweeperMove(getCurrentPlayer(), getPosition(coordinate), new ClickWeapon()));
			}
		}
	}

	private void showBoard(Collection<MinesweeperPlayer> viewers) {
		for (MinesweeperPlayer viewer : new LinkedHashSet<>(viewers)) {
			if (viewer.isAI()) {
				continue;
			}
			viewer.sendChat("   0123456789012345  game " + id + (isGameOver() ? " is over" : ", " + getCurrentPlayer().getName() + " to play"));
			for (int y = 0; y < getFieldHeight(); y++) {
				StringBuilder row = new StringBuilder(String.format("%2d ", y));
				for (int x = 0; x < getFieldWidth(); x++) {
					row.append(viewer.getFieldInfo(getPosition(x, y)));
				}
				viewer.sendChat(row.toString());
			}
		}
	}

	@Override
	public Collection<MinesweeperPlayer> getViewers() {
		Set<MinesweeperPlayer> viewers = new LinkedHashSet<>(players);
		viewers.addAll(observers);
		return viewers;
	}

	public MinesweeperServer getServer() {
		return server;
	}

	public int getGameID() {
		return id;
	}

	public List<MinesweeperPlayer> getPlayers() {
		return new ArrayList<>(players);
	}

	public List<MinesweeperPlugin> getActivePlugins() {
		return new ArrayList<>(plugins);
	}

	public List<MinesweeperPlayer> getObservers() {
		return observers;
	}

	public void addObserver(MinesweeperPlayer player) {
		observers.add(player);
		player.setGame(this, false);
		showBoard(List.of(player));
	}

	public void removeObserver(MinesweeperPlayer player) {
		observers.remove(player);
	}

	/** The server forgets the game. */
	public void endGame() {
		server.forget(this);
	}

	/** There is no database. */
	public boolean isStoredInDatabase() {
		return false;
	}

	public int getAIDelay() {
		return aiDelay;
	}

	public void setAIDelay(int aiDelay) {
		this.aiDelay = aiDelay;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void addTag(GameTag tag) {
		if (tag != null) {
			tags.add(tag);
			sendChatMessage("Tag added: " + tag);
		}
	}

	public List<GameTag> getTags() {
		return tags;
	}

	public void sendChatMessage(String text) {
		for (MinesweeperPlayer viewer : getViewers()) {
			viewer.sendChat("[game " + id + "] " + text);
		}
	}

	public void sendChatMessage(String text, int rgb) {
		for (MinesweeperPlayer viewer : getViewers()) {
			viewer.sendChat("[game " + id + "] " + text, rgb);
		}
	}

	public void sendChatMessage(MinesweeperPlayer from, String text) {
		for (MinesweeperPlayer viewer : getViewers()) {
			viewer.sendChatBy("[game " + id + "] " + text, from);
		}
	}

	@Override
	public String toString() {
		return "Game " + id;
	}

}
