/*
 * Runs a knockout tournament: players sign up until start builds a fixed list of Jogo matches, in
 * which later matches refer to earlier ones by list index and the last entry is the final. After
 * start, game-start, game-end and walkover events go to every Jogo, and each Jogo keeps only what
 * concerns it. The event handlers are synchronized on this object, and Jogo calls back into
 * informJogoEnd, walkover and getJogoIndex while they run. The id is assigned asynchronously from
 * the server's stored mata-mata tag values, so it can still be null while the tournament runs.
 */
package net.zalnotra.plugin.mtmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalnotra.UtilZalnotraUtils;
import net.zalnotra.minesweeper.api.Minesweeper;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperServer;
import net.zalnotra.minesweeper.api.ServerSelectResult;
import net.zalnotra.minesweeper.events.invites.InviteGameStartingEvent;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class MataMata {
	
	private static final boolean useDB = false;

	private Integer id = null;
	private final List<MinesweeperPlayer> players = new ArrayList<MinesweeperPlayer>();
	/**
	 * Made unmodifiable at the end of start. Its indices are the values Jogo slots refer to.
	 */
	private List<Jogo> jogos = new ArrayList<Jogo>();
	private final MinesweeperPlayer creator;
	private boolean started = false;
	/**
	 * Set by endTournament, after which informGameEnd ignores games.
	 */
	private boolean ended;
	private boolean matchForThirdPrize = false;
	
	public Integer getId() {
		return id;
	}
	
	public boolean hasId() {
		return id != null;
	}
	
	public MataMata(MinesweeperPlayer creator) {
		if (creator == null) {
			throw new IllegalArgumentException("Creator is null");
		}
		this.creator = creator;
		players.add(creator);
		// The id arrives later through MataMataIdSet.
		creator.getServer().getGameTagParameters("mata-mata", new MataMataIdSet(this));
	}
	
	/**
	 * Takes the last value returned for the mata-mata tag and adds one, so [3, 7] gives id 8 and
	 * an empty result gives 1. The reference to the tournament is dropped after use.
	 */
	private static class MataMataIdSet implements ServerSelectResult<Integer> {
		private MataMata mtmt;
		
		public MataMataIdSet(MataMata mtmt) {
			this.mtmt = mtmt;
		}
		@Override
		public void onResult(List<Integer> result) {
			Integer last = null;
			if (!result.isEmpty()) {
				last = result.get(result.size() - 1);
			}
			if (last == null) {
				last = 0;
			}
			mtmt.id = last + 1;
			mtmt.getServer().broadcastLobbyChat(mtmt + " got id " + mtmt.id);
			mtmt = null;
		}

		@Override
		public void onError(Exception e) {
			mtmt.getServer().broadcastLobbyChat("Could not set id for " + mtmt + ": " + e.getMessage());
		}
		
	}

	/**
	 * Does nothing once ended, so the stop message is broadcast at most once.
	 */
	public synchronized void cancel() {
		if (ended) {
			return;
		}
		getServer().broadcastChat(this + " has been stopped by the creator!");
		endTournament();
	}

	/**
	 * Returns false for a player who is already signed up. The creator is signed up by the
	 * constructor.
	 */
	public synchronized boolean playerJoin(MinesweeperPlayer user) {
		if (players.contains(user)) {
			return false;
		}
		players.add(user);
		return true;
	}

	/**
	 * Lays out the whole bracket at once. With 5 players, rounds = ceil(log2 5) = 3 and oddgames =
	 * 5 - 4 = 1, so jogo 0 pairs the last and first shuffled players. Then total = 2, pairs =
	 * max(0, 2 + 4 - 5) = 1, byes = min(3, 1) = 1 and pairsLeft = 0. Jogo 1 pairs two players,
	 * jogo 2 waits for the winner of jogo 0, and the round loop adds jogo 3, the final, between
	 * the winners of jogos 1 and 2.
	 */
	public synchronized void start() {
		started = true;
		int playerCount = players.size();
		Collections.shuffle(players);
		int rounds = (int) Math.ceil(Math.log(playerCount) / Math.log(2));
		int oddgames = (int) (playerCount - Math.pow(2, rounds - 1));
		for (int i = 0; i < oddgames; i++) {
			MinesweeperPlayer player1 = players.remove(players.size() - 1);
			MinesweeperPlayer player2 = players.remove(0);
			jogos.add(new Jogo(this, player1, player2));
		}
		int pow2f = (int) Math.pow(2, rounds);
		int pow2fm = (int) Math.pow(2, rounds - 1);
		int total = (int) Math.pow(2, rounds - 2);
		int pairs = Math.max(0, total + pow2fm - playerCount);
		int byes = Math.min(Math.abs(playerCount - pow2f), Math.abs(playerCount - pow2fm));
		int pairsLeft = total - pairs - byes;
		
		// Positive numbers refer to the index of the jogo whose winner will fill the slot
		int cjogo = 0;
		for (int i = 0; i < pairs; i++) { jogos.add(new Jogo(this, players.remove(0), players.remove(0))); }
		for (int i = 0; i < byes; i++) { jogos.add(new Jogo(this, players.remove(0), cjogo++)); }
		for (int i = 0; i < pairsLeft; i++) { jogos.add(new Jogo(this, cjogo++, cjogo++)); } // Two non-existing players so that they will eventually meet
		for (int currentRound = rounds - 3; currentRound >= 0; currentRound--) {
			for (int i = 0; i < Math.pow(2, currentRound); i++) {
				// Java evaluates the two cjogo++ left to right, so each pair is (n, n + 1) and the
				// list ends with the final.
				jogos.add(new Jogo(this, cjogo++, cjogo++));
			}
		}
		getServer().log("Players left in array: " + UtilZalnotraUtils.implode(",", players));
		if (matchForThirdPrize) {
			// Negated indices make slots wait for losers. The swap keeps the final as the last
			// jogo, which sendInfo and endTournament rely on.
			jogos.add(new Jogo(this, -(jogos.size()-3), -(jogos.size()-2))); // match for third prize
			Collections.swap(jogos, jogos.size()-1, jogos.size()-2);
		}
		
		if (jogos.isEmpty()) {
			throw new IllegalStateException("MataMata Jogos is empty: " + this);
		}
		jogos = Collections.unmodifiableList(jogos);
		broadcastInfo();
		// Starts AI-only games and alerts players whose opponents are already known.
		autoAIcheck();
		alertPlayers();
	}
	
	private synchronized void alertPlayers() {
		for (Jogo jogo : jogos) {
			jogo.alertPlayers();
		}
	}
	
	private synchronized void broadcastInfo() {
		for (MinesweeperPlayer player : getServer().getOnlinePlayers()) {
			sendInfo(player);
		}
	}

	public MinesweeperServer getServer() {
		return Minesweeper.getServer();
	}

	public synchronized boolean isOpenForInvites() {
		return !started;
	}

	public synchronized MinesweeperPlayer getCreator() {
		return creator;
	}

	/**
	 * Each jogo checks whether the game is its own, and games that belong to none are ignored.
	 * After the bracket advances, the tournament ends once every jogo has a finished game, and
	 * AI-only jogos that just became ready are started.
	 */
	public synchronized void informGameEnd(MinesweeperGame game) {
		if (isEnded()) {
			return;
		}
		boolean isMtmt = false;
		for (Jogo jogo : jogos) {
			if (jogo.informGameEnd(game)) {
				isMtmt = true;
			}
		}
		if (!isMtmt) {
			return;
		}
		if (getUnfinishedGames().isEmpty()) {
			endTournament();
		}
		autoAIcheck();
	}

	private synchronized void endTournament() {
		ended = true;
		broadcastInfo();
		// The prize goes to the winner of the last jogo, the final, once its game is over: the player
		// in result position 1.
		if (jogos != null && !jogos.isEmpty() && jogos.get(jogos.size() - 1).isFinished()) {
			for (MinesweeperPlayingPlayer player : jogos.get(jogos.size() - 1).getGame().getPlayingPlayers()) {
				if (player.getResultPosition() != 1) {
					continue;
				}
				getServer().getServerPlayer().performCommand("/donut " + player.getPlayer().getDisplayName() + " for winning " + this);
			}
		}
	}

	/**
	 * Lists every jogo whose game is not over, including jogos still waiting for a game.
	 */
	private synchronized List<Jogo> getUnfinishedGames() {
		List<Jogo> result = new ArrayList<Jogo>();
		for (Jogo jogo : jogos) {
			if (!jogo.isFinished()) {
				result.add(jogo);
			}
		}
		return result;
	}

	/**
	 * Headings are placed by counting back from the end. With 7 jogos and no third-prize match,
	 * dec3rd is 1, so Quarterfinals labels key 0, Semifinals key 4 and Final key 6. With 8 jogos
	 * and a third-prize match, that match is at key 6 and the final at key 7.
	 */
	public synchronized void sendInfo(MinesweeperPlayer player) {
		player.sendChatBy("Mata-Mata. Jogos = " + jogos.size() + " creator = " + getCreator(), player.getServer().getServerPlayer(), 0xFFFF00);
		if (isOpenForInvites()) {
			for (MinesweeperPlayer p : players) {
				player.sendChat("Player is signed up: " + p.getDisplayName());
			}
		} else {
			int dec3rd = matchForThirdPrize ? 0 : 1;
			for (int key = 0; key < jogos.size(); key++) {
				int cnt = jogos.size();
				if (key == cnt - 64 + dec3rd) {
					player.sendChatBy("64th-finals:", player.getServer().getServerPlayer());
				} else if (key == cnt - 32 + dec3rd) {
					player.sendChatBy("32nd-finals:", player.getServer().getServerPlayer());
				} else if (key == cnt - 16 + dec3rd) {
					player.sendChatBy("16th-finals:", player.getServer().getServerPlayer());
				} else if (key == cnt - 8 + dec3rd) {
					player.sendChatBy("Quarterfinals:", player.getServer().getServerPlayer());
				} else if (key == cnt - 4 + dec3rd) {
					player.sendChatBy("Semifinals:", player.getServer().getServerPlayer());
				} else if (key == cnt - 2 + dec3rd && matchForThirdPrize) {
					player.sendChatBy("Match for 3rd prize:", player.getServer().getServerPlayer());
				} else if (key == cnt - 1) {
					player.sendChatBy("Final:", player.getServer().getServerPlayer());
				}
				Jogo jogo = jogos.get(key);
				jogo.sendInfo(player);
			}
		}
	}
	
	/**
	 * indexOf relies on equals, which Jogo does not override, so the lookup is by identity.
	 * Returns -1 for a jogo not in the list.
	 */
	public synchronized int getJogoIndex(Jogo jogo) {
		return jogos.indexOf(jogo);
	}

	private synchronized void autoAIcheck() {
		for (Jogo jogo : jogos) {
			jogo.autoAIcheck();
		}
	}
	
	public String[] getPlugins() {
		return null;
	}

	public synchronized void informGameStart(InviteGameStartingEvent event) {
		for (Jogo jogo : jogos) {
			jogo.matches(event);
		}
	}

	/**
	 * Passes the finished jogo's index to every jogo so that slots pointing at it can fill.
	 */
	public synchronized void informJogoEnd(Jogo jogo) {
		for (Jogo j : jogos) {
			j.informJogoEnd(jogo, getJogoIndex(jogo));
		}
	}

	public synchronized Jogo getJogo(int jogoIndex) {
		return jogos.get(jogoIndex);
	}

	public synchronized boolean isEnded() {
		return ended;
	}

	/**
	 * Before start, the player just leaves the sign-up list. After start, each jogo decides
	 * whether the player belongs to it.
	 */
	public synchronized void walkover(MinesweeperPlayer player) {
		if (isOpenForInvites()) {
			players.remove(player);
		} else {
			for (Jogo jogo : jogos) {
				jogo.informWalkover(player);
			}
		}
	}

	@Override
	public String toString() {	
		// Uses the default Object text until the id arrives.
		return id == null ? super.toString() : "MataMata #" + id;
	}
	
}
