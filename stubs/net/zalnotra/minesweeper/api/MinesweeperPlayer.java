// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperGame;

/** A human at the console, an AI, or the server player #Server. Only what humans receive is printed. */
public class MinesweeperPlayer {

	private final MinesweeperServer server;
	private final String name;
	private final boolean ai;
	private final Set<String> permissions = ConcurrentHashMap.newKeySet();
	private final Map<MinesweeperField, FieldInfo> fieldInfos = new ConcurrentHashMap<>();
	private volatile MinesweeperGame game;
	private volatile MinesweeperGame playingGame;

	MinesweeperPlayer(MinesweeperServer server, String name, boolean ai) {
		this.server = server;
		this.name = name;
		this.ai = ai;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isAI() {
		return ai;
	}

	public boolean isServer() {
		return this == server.getServerPlayer();
	}

	public boolean isClientFlash() {
		return false;
	}

	public MinesweeperServer getServer() {
		return server;
	}

	/** The game the player joined last, playing or watching. */
	public MinesweeperGame getGame() {
		return game;
	}

	public MinesweeperGame getPlayingGame() {
		return playingGame;
	}

	/** Whether the player's game is still going on. */
	public boolean isInGame() {
		return game != null && !game.isGameOver();
	}

	public void setGame(MinesweeperGame game, boolean playing) {
		this.game = game;
		if (playing) {
			playingGame = game;
		}
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/** Ranks are given by the server at login, and by tests. */
	public void givePermission(String permission) {
		permissions.add(permission);
	}

	public Invite createInvitation(String[] pluginNames) {
		return new Invite(this, pluginNames);
	}

	public void sendChat(String text) {
		server.print(this, text);
	}

	public void sendChat(String text, int rgb) {
		sendChat(String.format("{#%06X} %s", rgb, text));
	}

	public void sendChatBy(String text, MinesweeperPlayer from) {
		sendChat("<" + from + "> " + text);
	}

	public void sendChatBy(String text, MinesweeperPlayer from, int rgb) {
		sendChat("<" + from + "> " + text, rgb);
	}

	public void sendAlert(String text) {
		sendChat("ALERT " + text);
	}

	/** Shows this player the field as the info says; null shows the field as it is. */
	public void sendFieldInfo(MinesweeperField field, FieldInfo info) {
		if (info == null) {
			fieldInfos.remove(field);
		}
		else if (!ai) {
			fieldInfos.put(field, info);
		}
	}

	/** The field as this player sees it. */
	public FieldInfo getFieldInfo(MinesweeperField field) {
		FieldInfo info = fieldInfos.get(field);
		return info != null ? info : field.getInfo();
	}

	/** Runs "/command parameters" as this player. */
	public void performCommand(String command) {
		server.command(this, command);
	}

}
