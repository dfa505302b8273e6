/*
 * Holds one match of a knockout bracket: up to two known players with their results, plus slots
 * that wait for the winner or loser of another match, named by its index in the owning MataMata.
 * MataMata passes events in. matches binds a starting invite game once both players are known, and
 * informGameEnd copies the final scores and reports back. MataMata then calls informJogoEnd on
 * every match so that waiting slots fill from the finished one. A walkover can settle a match
 * without a game, and autoAIcheck starts games between AI players by itself.
 */
package net.zalnotra.plugin.mtmt;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.zalnotra.minesweeper.api.Invite;
import net.zalnotra.minesweeper.api.Minesweeper;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperServer;
import net.zalnotra.minesweeper.events.invites.InviteGameStartingEvent;
import net.zalnotra.minesweeper.game.GameTag;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class Jogo {
	
	/**
	 * Marks an empty slot. Every real slot value is above it, which is what hasWaitingFor tests,
	 * and Math.abs leaves it negative, so it never equals a jogo index in informJogoEnd.
	 */
	private static final Integer WAIT_FOR_NOBODY = Integer.MIN_VALUE;
	/**
	 * Stored as a player's result when they give up before a game exists, and shown as WO.
	 */
	private static final Integer RESULT_WALKOVER = -Integer.MAX_VALUE;
	private static final String GAMETAG = "mata-mata";
	private static final String TOURNAMENT_TAG = "tournament-game";

	/**
	 * Pending slots: a value v >= 0 waits for the winner of jogo v, and a negative v waits for the
	 * loser of jogo Math.abs(v).
	 */
	private final int[] waitingFor = new int[] { WAIT_FOR_NOBODY, WAIT_FOR_NOBODY };
	/**
	 * Known players. A value is null until a result exists, then it holds the game score or
	 * RESULT_WALKOVER.
	 */
	private final Map<MinesweeperPlayer, Integer> playersAndResults = new HashMap<MinesweeperPlayer, Integer>();
	/**
	 * Set by matches and never cleared here. Once it is set, results and winner or loser are read
	 * from this game.
	 */
	private MinesweeperGame game = null;
	private final MataMata mtmt;
	
	public Jogo(MataMata mtmt, MinesweeperPlayer player1, MinesweeperPlayer player2) {
		this.mtmt = mtmt;
		playersAndResults.put(player1, null);
		playersAndResults.put(player2, null);
	}
	
	/**
	 * One known player and one slot waiting on another jogo, the shape MataMata uses for byes.
	 */
	public Jogo(MataMata mtmt, MinesweeperPlayer player1, int player2) {
		this.mtmt = mtmt;
		playersAndResults.put(player1, null);
		waitingFor[0] = player2;
	}

	/**
	 * Both sides are decided by other jogos.
	 */
	public Jogo(MataMata mtmt, int player1, int player2) {
		this.mtmt = mtmt;
		this.waitingFor[0] = player1;
		this.waitingFor[1] = player2;
	}

	/**
	 * Returns true only for this jogo's own game. The map is rebuilt from the game so that it
	 * holds exactly the game's players and scores before MataMata is told the jogo ended.
	 */
	public synchronized boolean informGameEnd(MinesweeperGame game) {
		if (game != this.game) {
			return false;
		}
		playersAndResults.clear();
		for (MinesweeperPlayingPlayer pp : game.getPlayingPlayers()) {
			playersAndResults.put(pp.getPlayer(), pp.getScore());
		}
		getServer().log("Zalnotra", "Jogo Informed " + this + " about game end: " + game);
		mtmt.informJogoEnd(this);
		return true;
	}



	/**
	 * Claims a starting invite game only when its players equal this jogo's known players: the
	 * same size and every registered player present. A jogo with a pending slot or an already
	 * bound game refuses.
	 */
	public boolean matches(InviteGameStartingEvent event) {
		if (hasWaitingFor()) {
			return false;
		}
		if (game != null) {
			return false;
		}
		
		List<MinesweeperPlayer> gamePlayers = event.getGame().getPlayers();
		Collection<MinesweeperPlayer> registered = new HashSet<MinesweeperPlayer>(playersAndResults.keySet());
		if (gamePlayers.size() != registered.size()) {
			return false;
		}
		for (MinesweeperPlayer pl : registered) {
			if (!gamePlayers.contains(pl)) {
				return false;
			}
		}
		
		game = event.getGame();
		game.sendChatMessage("This is a game in " + mtmt, 0xFF00FF);
		tagGame();
		return true;
	}

	private void tagGame() {
		game.addTag(mtmt.hasId() ? new GameTag(GameTag.TagType.SERVER, game, GAMETAG, mtmt.getId()) : null);
		// The tournament tag records this jogo's position in the bracket list.
		game.addTag(new GameTag(GameTag.TagType.SERVER, game, TOURNAMENT_TAG, mtmt.getJogoIndex(this)));
	}

	private boolean hasWaitingFor() {
		for (int i : waitingFor) {
			if (i > WAIT_FOR_NOBODY) {
				return true;
			}
		}
		return false;
	}

	public void sendInfo(MinesweeperPlayer player) {
		player.sendChatBy(toString(player, true), getServer().getServerPlayer());
	}

	/**
	 * Builds the line shown to players: known players joined by vs., the highlighted one in
	 * yellow, results or WO, then placeholders such as (Winner of Game 3) for unfilled slots.
	 */
	public String toString(MinesweeperPlayer highlight, boolean useDisplayName) {
		String str = "";
		for (Entry<MinesweeperPlayer, Integer> entry : playersAndResults.entrySet()) {
			Minesweeper.getServer().log("Mtmt", "toString loop " + mtmt.getJogoIndex(this) + ": " + entry.getKey() + ": " + entry.getValue());
			if (!str.isEmpty()) {
				str += " vs. ";
			}
			if (entry.getKey().equals(highlight)) {
				str += "<font color=\"#ffff00\">";
			}
			str += (useDisplayName ? entry.getKey().getDisplayName() : entry.getKey().getName());
			if (entry.getValue() != null) {
				str += " (" + (entry.getValue() == RESULT_WALKOVER ? "WO" : entry.getValue()) + ")";
			}
			if (entry.getKey().equals(highlight)) {
				str += "</font>";
			}
		}
		for (int i : waitingFor) {
			if (i != WAIT_FOR_NOBODY) {
				if (!str.isEmpty()) {
					str += " vs. ";
				}
				// Math.abs turns a loser slot's negative value back into the source index.
				Jogo jogo = mtmt.getJogo(Math.abs(i));
				str += "(" + (i >= 0 ? "Winner" : "Loser") + " of " + jogo.getGameDescription() + ")";
			}
		}
		return getGameDescription() + ": " + str;
	}

	@Override
	public String toString() {
		return toString(null, true);
	}

	private String getGameDescription() {
		return "Game" + (game != null ? "id " + game.getGameID() : " " + mtmt.getJogoIndex(this));
	}

	/**
	 * Starts a game only when no game exists, no slot is pending and every known player is an AI
	 * with no result yet. The first player creates the invitation and the others are invited to
	 * it. Returns whether a game started, so an empty player map gives false.
	 */
	public boolean autoAIcheck() {
		if (game != null) {
			return false;
		}
		for (int i : waitingFor) {
			if (i != WAIT_FOR_NOBODY) {
				return false;
			}
		}
		for (Entry<MinesweeperPlayer, Integer> ee : playersAndResults.entrySet()) {
			if (!ee.getKey().isAI()) {
				return false;
			}
			if (ee.getValue() != null) {
				return false;
			}
		}
		
		Invite invt = null;
		for (Entry<MinesweeperPlayer, Integer> ee : playersAndResults.entrySet()) {
			if (invt == null) {
				invt = ee.getKey().createInvitation(mtmt.getPlugins());
				continue;
			}
			invt.sendInvite(ee.getKey());
		}
		if (invt == null) {
			return false;
		} else {
			MinesweeperGame newGame = invt.startGame();
			if (newGame != null) {
				newGame.setAIDelay(2000);
			}
			return newGame != null;
		}
	}

	private MinesweeperServer getServer() {
		return mtmt.getServer();
	}

	/**
	 * Called on every jogo after the jogo at index ended. Each slot pointing at that index takes
	 * the finished jogo's winner for a non-negative value, or its loser for a negative one. If no
	 * player fits, as when the finished jogo was a walkover whose other side is still pending, the
	 * slot inherits that jogo's pending value and so waits further up the bracket. Returns whether
	 * any slot referred to the index.
	 */
	public boolean informJogoEnd(Jogo jogo, int index) {
		boolean changed = false;
		for (int i = 0; i < waitingFor.length; i++) {
			int value = waitingFor[i];
			if (Math.abs(value) == index) {
				getServer().log("Zalnotra", "Jogo inform jogo end " + this + " about : " + jogo + " index " + index + " and value " + value);
				for (MinesweeperPlayer player : jogo.getPlayers()) {
					getServer().log("Zalnotra", "Jogo isWinner " + jogo.isWinner(player) + " isLoser " + jogo.isLoser(player) + " and value " + value);
					// The continue keeps a winner from also being tested as a loser.
					if (jogo.isWinner(player) && value >= 0) {
						playersAndResults.put(player, null);
						waitingFor[i] = WAIT_FOR_NOBODY;
						continue;
					}
					if (jogo.isLoser(player) && value < 0) {
						playersAndResults.put(player, null);
						waitingFor[i] = WAIT_FOR_NOBODY;
					}
				}
				
				if (waitingFor[i] != WAIT_FOR_NOBODY) {
					// If several pending values exist, the last one assigned stays.
					for (int j = 0; j < jogo.waitingFor.length; j++) {
						if (jogo.waitingFor[j] != WAIT_FOR_NOBODY) {
							getServer().log("Zalnotra", "waitingFor i " + i + " is " + waitingFor[i] + " will be set to " + jogo.waitingFor[j]);
							waitingFor[i] = jogo.waitingFor[j];
						}
					}
				}
				changed = true;
			}
		}
		
		// The players are alerted once both sides are known.
		if (changed && !hasWaitingFor()) {
			alertPlayers();
		}
		return changed;
	}

	/**
	 * With a game, the lower half of result positions lose: for two players, position 2 > 2/2 = 1
	 * is a loss. Calling this before the game is over throws.
	 */
	private boolean isLoser(MinesweeperPlayer player) {
		if (game != null) {
			if (!game.isGameOver()) {
				throw new IllegalStateException("Game is not over: " + game + " for jogo " + this);
			}
			MinesweeperPlayingPlayer pp = game.getPlayingPlayer(player);
			return pp.isEliminated() && pp.getResultPosition() > game.getPlayingPlayers().size() / 2;
		} else {
			return playersAndResults.get(player) == RESULT_WALKOVER;
		}
	}
	
	/**
	 * Without a game this returns the map's live key set, not a copy.
	 */
	private Set<MinesweeperPlayer> getPlayers() {
		if (game != null) {
			Set<MinesweeperPlayer> set = new HashSet<MinesweeperPlayer>();
			for (MinesweeperPlayingPlayer pp : game.getPlayingPlayers()) {
				set.add(pp.getPlayer());
			}
			return set;
		} else {
			return playersAndResults.keySet();
		}
	}
	
	/**
	 * Mirrors isLoser: in a two-player game, position 1 <= 1 wins. Without a game, only a walkover
	 * can decide; otherwise this throws.
	 */
	private boolean isWinner(MinesweeperPlayer player) {
		if (game != null) {
			if (!game.isGameOver()) {
				throw new IllegalStateException("Game is not over: " + game + " for jogo " + this);
			}
			MinesweeperPlayingPlayer pp = game.getPlayingPlayer(player);
			return pp.isEliminated() && pp.getResultPosition() <= game.getPlayingPlayers().size() / 2;
		} else if (isWalkover()) {
			return playersAndResults.get(player) != RESULT_WALKOVER;
		} else {
			throw new IllegalStateException("Jogo is not null and is not walkover: " + this);
		}
	}
	
	private boolean isWalkover() {
		for (Integer value : playersAndResults.values()) {
			if (value != null && value == RESULT_WALKOVER) {
				return true;
			}
		}
		return false;
	}

	public MinesweeperGame getGame() {
		return game;
	}

	/**
	 * A jogo decided by walkover without a game never counts as finished here.
	 */
	public boolean isFinished() {
		return getGame() != null && getGame().isGameOver();
	}

	private boolean alerted = false;
	
	/**
	 * Alerts each known player at most once, and only once both sides are known and before a game
	 * is bound.
	 */
	public void alertPlayers() {
		if (alerted) {
			return;
		}
		if (hasWaitingFor()) {
			// Don't want to alert a player before both players are known
			return;
		}
		if (game != null) {
			return;
		}
		for (MinesweeperPlayer p : playersAndResults.keySet()) {
			p.sendAlert("Mata-Mata:\n" + toString(null, false));
		}
		alerted = true;
	}

	/**
	 * Ignored for players not in this jogo. Before a game, the player is marked WO and the bracket
	 * advances. During a game, the player is eliminated as a loss and MataMata passes the walkover
	 * to every jogo. The eliminated check stops this jogo from handling the repeated call that
	 * comes back through MataMata.walkover.
	 */
	public void informWalkover(MinesweeperPlayer player) {
		if (!playersAndResults.containsKey(player)) {
			return;
		}
		if (game == null) {
			playersAndResults.put(player, RESULT_WALKOVER);
			mtmt.informJogoEnd(this);
		} else {
			if (game.getPlayingPlayer(player).isEliminated()) {
				return;
			}
			game.getPlayingPlayer(player).eliminateLoss();
			mtmt.walkover(player);
		}
	}
	
}
