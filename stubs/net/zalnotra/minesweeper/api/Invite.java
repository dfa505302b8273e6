// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

import java.util.ArrayList;
import java.util.List;

import net.zalnotra.UtilZalnotraUtils;
import net.zalnotra.minesweeper.events.invites.InviteGameStartingEvent;
import net.zalnotra.minesweeper.events.invites.InvitePreStartEvent;
import net.zalnotra.minesweeper.game.MinesweeperGame;

/** An invitation to a game; the first player is the inviter, and each invite is accepted at once. */
public class Invite {

	private final List<MinesweeperPlayer> players = new ArrayList<>();
	private final List<MinesweeperPlugin> plugins = new ArrayList<>();
	private boolean rating = true;
	private boolean aiDelay;
	private boolean autostart;
	private boolean done;

	/** An unknown plugin name gives a null entry. */
	public Invite(MinesweeperPlayer inviter, String[] pluginNames) {
		players.add(inviter);
		if (pluginNames != null) {
			for (String name : pluginNames) {
				plugins.add(inviter.getServer().getPlugin(name));
			}
		}
	}

	public void sendInvite(MinesweeperPlayer player) {
		if (player == null || done) {
			return;
		}
		players.add(player);
		if (autostart) {
			startGame();
		}
	}

	public void sendInvite(String name) {
		sendInvite(players.get(0).getServer().getPlayerByName(name));
	}

	/** There is no database. */
	public void setDatabase(boolean database) {
	}

	/** There is no list of games. */
	public void setPublic(boolean isPublic) {
	}

	public void setRating(boolean rating) {
		this.rating = rating;
	}

	/** 1000 ms between AI moves, else none. */
	public void setAIDelay(boolean aiDelay) {
		this.aiDelay = aiDelay;
	}

	/** The game starts when an invite is accepted. */
	public Invite autostart() {
		autostart = true;
		return this;
	}

	/**
	 * Plays the game with the server-wide plugins and the chosen game plugins, or the default one
	 * when none was chosen. Null with fewer than two players, or when cancelled or started.
	 */
	public MinesweeperGame startGame() {
		if (done || players.size() < 2) {
			return null;
		}
		done = true;
		MinesweeperPlayer inviter = players.get(0);
		MinesweeperServer server = inviter.getServer();
		server.call(new InvitePreStartEvent(this), null);
		boolean chosen = false;
		for (MinesweeperPlugin plugin : plugins) {
			chosen |= plugin != null && plugin.canBeChosenBy(inviter);
		}
		List<MinesweeperPlugin> active = new ArrayList<>();
		for (MinesweeperPlugin plugin : server.getPlugins()) {
			boolean choosable = plugin.canBeChosenBy(inviter);
			if (!choosable || plugins.contains(plugin) || !chosen) {
				active.add(plugin);
				chosen |= choosable;
			}
		}
		MinesweeperGame game = server.createGame(players, active, true);
		game.setAIDelay(aiDelay ? 1000 : 0);
		server.call(new InviteGameStartingEvent(game), null);
		game.sendChatMessage(game + " started: " + UtilZalnotraUtils.implode(", ", players) + (rating ? ", rated" : ", unrated"));
		game.start();
		return game;
	}

	public void cancel() {
		done = true;
	}

	public List<MinesweeperPlayer> getPlayers() {
		return players;
	}

	public List<MinesweeperPlugin> getPlugins() {
		return plugins;
	}

}
