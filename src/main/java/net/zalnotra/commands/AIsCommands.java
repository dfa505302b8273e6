/*
 * Provides chat commands that pit AI players against each other: a screensaver that chains watched
 * AI games, a continuous rating loop, a probe of each AI's next move, a batch tournament that
 * tallies 1v1 results, and a command to start a watched AI game. The screensaver depends on
 * accept, which is registered for InviteGameEndedEvent and moves each screensaver observer of a
 * finished game into a new one. The /ais run keeps its state in aiProgress, aisCount, results and
 * aisCommandStart. A second /ais call or onDisable reads that state to report progress and print
 * partial results through logAIwins, or lowers aisCount so the running loop stops after its
 * current game.
 */
package net.zalnotra.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalnotra.UtilZalnotraList;
import net.zalnotra.UtilZalnotraUtils;
import net.zalnotra.minesweeper.api.Invite;
import net.zalnotra.minesweeper.api.Minesweeper;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.api.MinesweeperServer;
import net.zalnotra.minesweeper.api.ai.AISupplier;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.invites.InviteGameEndedEvent;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.plugin.classic.PluginClassicGame;

public class AIsCommands extends MinesweeperPlugin implements EventRegistrator, Consumer<InviteGameEndedEvent> {
	/**
	 * Toggled by /airatingfix. The rating loop runs only while this is true, so a later call that
	 * flips it to false ends a running loop.
	 */
	private boolean aiRatingFix = false;
	/**
	 * Games finished in the current rating loop. It is reset to 0 only when the loop is switched
	 * on, so the call that switches it off can report the count.
	 */
	private int aiRatingFixGames = 0;
	/**
	 * Players who have the screensaver switched on. accept looks for them among a finished game's
	 * observers to decide who gets a new game.
	 */
	Collection<MinesweeperPlayer> aiScreenSavers = new HashSet<>();
	
	@Command(command = "aiscreen", help = "AI Screensaver", requiredPermission = "DONATOR")
	public void aiObserveScreensaver(PlayerCommandEvent event) {
		// The same command toggles. A player already in the set is removed, so the end of their
		// current game starts no new one; watching that game is not stopped here.
		if (aiScreenSavers.contains(event.getPlayer())) {
			aiScreenSavers.remove(event.getPlayer());
		}
		else {
			aiScreenSavers.add(event.getPlayer());
			// Only the caller is passed in, so players whose screensaver is already running are
			// not pulled into this new game.
			Collection<MinesweeperPlayer> set = new HashSet<MinesweeperPlayer>();
			set.add(event.getPlayer());
			addAIScreenSaverGame(event.getPlayer().getServer(), set);
		}
	}
	
	private void addAIScreenSaverGame(MinesweeperServer server, Collection<MinesweeperPlayer> observers) {
		// Both players are drawn at random from the server's AIs, and the first one sends the
		// invitation to the second.
		MinesweeperPlayer p1 = UtilZalnotraList.getRandom(server.getAIs());
		MinesweeperPlayer p2 = UtilZalnotraList.getRandom(server.getAIs());
		Invite invt = p1.createInvitation(null);
		invt.sendInvite(p2);
		// The game is kept out of the database, made public, and has AI delay switched on.
		invt.setDatabase(false);
		invt.setPublic(true);
		invt.setAIDelay(true);
		MinesweeperGame game = invt.startGame();
		for (MinesweeperPlayer player : observers)
			game.addObserver(player);
	}

	@Override
	public void accept(InviteGameEndedEvent event) {
		// Collects the screensaver players who watched the ended game and removes them as
		// observers, so they can all move into one new game together.
		Collection<MinesweeperPlayer> inThisGame = new HashSet<MinesweeperPlayer>(); 
		for (MinesweeperPlayer aiScreensaver : aiScreenSavers) {
			if (event.getGame().getObservers().contains(aiScreensaver)) {
				event.getGame().removeObserver(aiScreensaver);
				inThisGame.add(aiScreensaver);
			}
		}
		// When nobody from the set watched, no game is started, so ordinary game endings have no
		// side effect here.
		if (!inThisGame.isEmpty()) {
			addAIScreenSaverGame(event.getGame().getServer(), inThisGame);
		}
	}
	
	@Command(command = "airatingfix", help = "Match AIs against each other continously.", requiredPermission = "ADMIN")
	public void onAIratingFix(PlayerCommandEvent event) {
		// Refuses to start or stop the loop while AI ratings are locked.
		if (event.getServer().isAIRatingsLocked()) {
			event.getPlayer().sendChat("AI Ratings is locked. Use /ailock to unlock it.");
			return;
		}
		// Each call flips the flag. The call that turns it on runs the loop below until a later
		// call turns it off. The call that turns it off skips the loop and only reports the count.
		aiRatingFix = !aiRatingFix;
		if (aiRatingFix)
			aiRatingFixGames = 0;
		event.getPlayer().getServer().threadDisableLogging(event);
		while (aiRatingFix) {
			List<MinesweeperPlayer> ais = event.getPlayer().getServer().getAIs();
			MinesweeperPlayer oneAI = UtilZalnotraList.getRandom(ais);
			// The first pick is removed from the list before the second draw, so the two picks
			// cannot be the same entry.
			ais.remove(oneAI);
			MinesweeperPlayer anotherAI = UtilZalnotraList.getRandom(ais);
			// No plugin names are passed. When the game is null, the round is skipped without
			// being counted.
			MinesweeperGame game = event.getPlayer().getServer().createAITestGame(null, new String[] {oneAI.getName(), anotherAI.getName()});
			if (game == null)
				continue;
			// Each callAI makes one AI move. A game that is not over after 1000 calls is abandoned
			// but still counted in aiRatingFixGames.
			int CLICKS_TIMEOUT = 1000;
			int clicks = 0;
			while (!game.isGameOver() && clicks < CLICKS_TIMEOUT) {
				game.callAI();
				clicks++;
			}
			aiRatingFixGames++;
		}
		event.getPlayer().sendChat("End of AI Rating Games." + aiRatingFixGames);
	}
	
	@Command(command = "aimoves", help = "Find out where all the AIs would play in the current game.", requiredPermission = "TRUSTED")
	public void onAImoves(PlayerCommandEvent event) {
		// The game comes from a numeric id in the first parameter, or else from the caller's
		// current game.
		MinesweeperGame game = getGameForEvent(event);
		if (game == null) {
			event.getPlayer().sendChat("No game found. Use /aimoves in a game, or give a game id.");
			return;
		}
		
		// An AI name must start with '#' and may be the first or second parameter. For "/aimoves
		// 42 #AI_X" the first is "42", so the second is used. For "/aimoves #AI_X" the first is
		// used, and getGameForEvent falls back to the caller's game. Any other input means all AIs
		// are probed.
		String aiName = event.getParameter(0);
		if (aiName == null || !aiName.startsWith("#"))
			aiName = event.getParameter(1);
		if (aiName != null && !aiName.startsWith("#"))
			aiName = null;
		
		for (MinesweeperPlayer ai : game.getServer().getAIs()) {
			// Names are compared case-insensitively.
			if (aiName != null && !ai.getName().equalsIgnoreCase(aiName))
				continue;
			MinesweeperMove move = null;
			// The timing covers both building the AI for the current player and choosing its move,
			// and it is reported in milliseconds.
			long time = System.nanoTime();
			AISupplier aiSupplier = game.getServer().getAI(ai.getName());
			// Each AI is built for the game's current player and asked for that player's move.
			move = game.getMapFactory().ai(game.getCurrentPlayer(), aiSupplier).play(game.getCurrentPlayer());
			time = System.nanoTime() - time;
			event.getPlayer().sendChat(ai.getName() + " move: " + move.getWeaponType() + " @ " + move.getMovePosition().getCoordinate() + " (" + UtilZalnotraUtils.nanoToMilli(time) + " ms)");
		}
	}
	
	/**
	 * Set to -1 when no /ais run is active. Otherwise it holds the number of the game being
	 * played, which other calls read to report progress.
	 */
	private int aiProgress = -1;
	/**
	 * Target game count of the current run. Lowering it to aiProgress makes the loop end after the
	 * current game.
	 */
	private int aisCount = -1;
	/**
	 * Tallies of the latest run. They are kept after the run ends so later calls can print them
	 * again.
	 */
	private GameResults1v1 results;
	/**
	 * The System.nanoTime value at the start of the run, used by logAIwins to compute games per
	 * second.
	 */
	private long aisCommandStart;
	/**
	 * Plugin name passed to createAITestGame. It is null until set, and /ais then defaults it to
	 * the classic game plugin's simple class name.
	 */
	private String plugin;
	
	@Command(command = "ais_plugin", help = "Change the plugin for the /ais command", requiredPermission = "TRUSTED")
	public void onAIsPlugin(PlayerCommandEvent event) {
		// Stored without any check. A name that no game can start with makes /ais give up after
		// MAX_FAILED_STARTS failed starts.
		this.plugin = event.getParameter(0);
	}
	
	@Command(command = "ais", help = "See how the AIs perform against each other", requiredPermission = "TRUSTED")
	public void onAIs(PlayerCommandEvent event) throws InterruptedException {
		if (plugin == null)
			plugin = PluginClassicGame.class.getSimpleName();
		
		// While a run is active, this call only reports progress, stops the run when given STOP,
		// and prints the partial results.
		if (aiProgress != -1) {
			event.getPlayer().sendChat(
					"There is currently an operation in progress. Processing game "
					+ aiProgress + " / " + aisCount);
			if ("STOP".equals(event.getParameter(0))) {
				event.getPlayer().sendChat("Stopping the current AI testing. Please wait for the current game to finish.");
				aisCount = aiProgress;
			}
			if (results != null) {
				logAIwins(event.getServer());
			}
			return;
		}

		// Results of a previous run are printed before they are replaced.
		if (results != null) {
			logAIwins(event.getServer());
		}
		aisCommandStart = System.nanoTime();
		// The count is the first parameter. A missing or non-numeric value makes parseInt throw,
		// which gives 500 games.
		String countString = event.getParameter(0);
		try {
			aisCount = Integer.parseInt(countString);
		}
		catch (NumberFormatException e) {
			aisCount = 500;
		}
		final int MAX = 1000000;
		final int UPDATE_PERIOD = 100;
		final int MAX_FAILED_STARTS = 100;
		
		// Runs of at most 100 games are verbose: each game is broadcast and followed by a
		// one-second pause. This is decided before the cap below is applied.
		boolean verbose = aisCount <= 100;
		if (aisCount > MAX) {
			aisCount = MAX;
		}
		
		final List<MinesweeperPlayer> ais;
		// More than two parameters means a count followed by at least two AI names. Names that are
		// not found or are not AIs are skipped, and a name may be listed twice.
		if (event.getParameters().length > 2) {
			ais = new ArrayList<MinesweeperPlayer>();
			for (int i = 1; i < event.getParameters().length; i++) {
				MinesweeperPlayer player = event.getPlayer().getServer().getPlayerByName(event.getParameter(i));
				if (player != null && player.isAI()) {
					ais.add(player);
				}
			}
		}
		else {
			// Otherwise every server AI is used except the four names checked below.
			ais = event.getPlayer().getServer().getAIs();
			
			Iterator<MinesweeperPlayer> it = ais.iterator();
			while (it.hasNext()) {
				MinesweeperPlayer p = it.next();
				if (p.getName().contentEquals("#AI_OpenField")) {
					it.remove();
				}
				else if (p.getName().contentEquals("#AI_Impossible")) {
					it.remove();
				}
				else if (p.getName().contentEquals("#AI_Loser")) {
					it.remove();
				}
				else if (p.getName().contentEquals("#AI_Complete_Idiot")) {
					it.remove();
				}
			}
		}
		// A match needs at least two entries in the list.
		if (ais.size() <= 1) {
			event.getPlayer().sendChat("Too few AIs specified.");
			return;
		}
		// Duplicate entries mean an AI can meet itself.
		boolean hasUniqueAIs = new HashSet<MinesweeperPlayer>(ais).size() == ais.size();
		
		// the same AI may play itself, so results are then kept apart per player index
		results = new GameResults1v1(!hasUniqueAIs);
		event.getPlayer().getServer().broadcastChat("Starting " + aisCount + " test games!");
		event.getPlayer().getServer().threadDisableLogging(event);
		
		for (MinesweeperPlayer ai : ais) {
			event.getPlayer().getServer().broadcastChat("Test AI: " + ai.getDisplayName());
		}

		int failedStarts = 0;
		// i counts started games from 1, and a progress line is sent every 100 games.
		for (int i = 1; i <= aisCount; i++) {
			if (i % UPDATE_PERIOD == 0) {
				event.getPlayer().getServer().broadcastChat("Processing game " + i + " / " + aisCount);
			}
			aiProgress = i;
			MinesweeperPlayer[] players = new MinesweeperPlayer[2];
			// Drawing from a copy leaves ais intact when the first pick is removed. With duplicate
			// entries, the second pick can still be the same AI.
			ArrayList<MinesweeperPlayer> randomAIs = new ArrayList<>(ais);
			players[0] = UtilZalnotraList.getRandom(randomAIs);
			randomAIs.remove(players[0]);
			players[1] = UtilZalnotraList.getRandom(randomAIs);
			
			// The selected plugin is used for every test game.
			MinesweeperGame game = event.getPlayer().getServer().createAITestGame(new String[] { plugin }, new String[] { players[0].getName(), players[1].getName() });
			if (game == null) {
				if (verbose) {
					event.getPlayer().getServer().broadcastChat("Unable to start game: " + players[0].getName() + " vs. " + players[1].getName());
				}
				// Retry the same game number, so only games that actually started count towards
				// aisCount. After MAX_FAILED_STARTS failures in a row, the run stops with the games
				// finished so far.
				if (++failedStarts >= MAX_FAILED_STARTS) {
					event.getPlayer().getServer().broadcastChat("Unable to start test games with plugin " + plugin);
					// The game number that failed to start is not counted as finished.
					aiProgress = i - 1;
					break;
				}
				i--;
				continue;
			}
			// Failures stop the run only when they come in a row, so any game that starts resets
			// the streak.
			failedStarts = 0;
			List<MinesweeperPlayingPlayer> pplayers = game.getPlayingPlayers();
			

			// Allows up to 1000 AI moves. A game that is not over by then is reported and left out
			// of the results.
			int clicks = 0;
			int CLICKS_TIMEOUT = 1000;
			while (!game.isGameOver() && clicks < CLICKS_TIMEOUT) {
				game.callAI();
				clicks++;
			}
			if (clicks >= CLICKS_TIMEOUT) {
				event.getPlayer().getServer().broadcastChat("Infinite loop: " + game);
			}
			else {
				// Only finished games are tallied, with separate keys per player index when an AI
				// can repeat.
				results.saveResult(pplayers);
			}
			
			if (verbose) {
				event.getPlayer().getServer().broadcastChat("Test game " + i + ": " + UtilZalnotraUtils.implode(", ", pplayers));
				Thread.sleep(1000);
			}
			pplayers.clear();
			game.endGame();
		}
		logAIwins(event.getServer());
		// Marks the run as over. logAIwins has already run, so a later call only reprints the
		// results.
		aiProgress = -1;
	}
	
	private void logAIwins(MinesweeperServer server) {
		if (this.results == null)
			return;
		// A run that finished no game has nothing to report.
		if (aiProgress == 0)
			return;
		
		long timeTaken = System.nanoTime() - aisCommandStart;
		double timeMS = UtilZalnotraUtils.nanoToMilli(timeTaken);
		// For example, 200 games in 4000 ms gives 200 / 4.0 = 50 games per second.
		double gamesPerSecond = aiProgress / (timeMS / 1000.0);
		
		// A finished run (aiProgress -1) shows only its results again.
		if (aiProgress > 0)
			server.broadcastLobbyChat(aiProgress + " test games finished: " + timeMS + " ms. " + gamesPerSecond + " games per second.");
		
		// For each player, prints one line per opponent with wins, games and win share. The keys
		// include every opponent met, even those with zero wins.
		for (Map.Entry<String, GameResults1v1.PlayerResults> presult : this.results.getResults().entrySet()) {
			server.broadcastLobbyChat("Results for " + presult.getKey() + ":");
			GameResults1v1.PlayerResults results = presult.getValue();
			for (String key : results.getKeys()) {
				server.broadcastLobbyChat(String.format("Opponent %s: %d / %d (%.4f)", key,
						results.getWins(key), results.getTotal(key), results.getPercent(key)));
			}
			server.broadcastLobbyChat("");
		}
	}

	private MinesweeperGame getGameForEvent(PlayerCommandEvent event) {
		MinesweeperGame game = null;
		// A numeric first parameter selects a game by id. Otherwise, or if the lookup gives null,
		// the caller's current game is used, which may also be null.
		if (event.getParameter(0) != null) {
			try {
				game = event.getPlayer().getServer().getGame(Integer.parseInt(event.getParameter(0)));
			}
			catch (NumberFormatException e) {}
		}
		if (game == null)
			game = event.getPlayer().getGame();
		return game;
	}
	
	@Command(command = "ai", help = "Start a game with only AIs playing, and observe it", requiredPermission = "DONATOR")
	public void onAIgame(PlayerCommandEvent event) {
		Invite invt;
		// The first named player must be an AI or the caller. Callers may include themselves but
		// no other human.
		MinesweeperPlayer playerA = event.getPlayer().getServer().getPlayerByName(event.getParameter(0));
		if (playerA != null && !playerA.isAI() && !playerA.equals(event.getPlayer())) {
			event.getPlayer().sendChat("You are not allowed to do that.");
			return;
		}
		// With two or more names, the first player invites the rest. Otherwise two random AIs
		// play.
		if (event.getParameters().length >= 2) {
			invt = playerA == null ? null : playerA.createInvitation(null);
			if (invt == null) {
				event.getPlayer().sendChat("Could not create invitation for player " + event.getParameter(0));
				return;
			}
			for (int i = 1; i < event.getParameters().length; i++) {
				MinesweeperPlayer player = event.getPlayer().getServer().getPlayerByName(event.getParameter(i));
				if (player != null && !player.isAI() && !player.equals(event.getPlayer())) {
					invt.cancel();
					event.getPlayer().sendChat("You are not allowed to do that.");
					return;
				}
				invt.sendInvite(player);
			}
			// The invitation must hold every named player, including the inviter. Fewer players
			// than names means some invite did not take.
			if (invt.getPlayers().size() != event.getParameters().length) {
				event.getPlayer().sendChat("Unable to start game. Not enough players.");
				return;
			}
		}
		else {
			List<MinesweeperPlayer> ais = event.getPlayer().getServer().getAIs();
			// Two different AIs are needed.
			if (ais.size() < 2) {
				event.getPlayer().sendChat("Unable to start game. Not enough players.");
				return;
			}
			// The do-while redraws until the second pick is a different object. The size check
			// above is needed for this loop to end.
			MinesweeperPlayer pl1 = UtilZalnotraList.getRandom(ais);
			MinesweeperPlayer pl2;
			do {
				pl2 = UtilZalnotraList.getRandom(ais);
			}
			while (pl1 == pl2);
			
			invt = event.getPlayer().getServer().getPlayerByName(pl1.getName()).createInvitation(null);
			if (invt == null) {
				event.getPlayer().sendChat("Could not create invitation for player " + pl1);
				return;
			}
			// Invites by name. The invitation must then hold exactly these two players.
			invt.sendInvite(pl2.getName());
			if (invt.getPlayers().size() != 2) {
				event.getPlayer().sendChat("Unable to start game. " + pl1 + ", " + pl2);
				return;
			}
		}
		// Games with only AIs are kept out of the database.
		boolean isOnlyAIs = true;
		for (MinesweeperPlayer pp : invt.getPlayers()) {
			if (!pp.isAI())
				isOnlyAIs = false;
		}
		if (isOnlyAIs)
			invt.setDatabase(false);
		
		MinesweeperGame game = invt.startGame();
		// The caller watches only when not playing in a game, and a null game from startGame adds
		// no observer.
		if (!event.getPlayer().isInGame() && game != null)
			game.addObserver(event.getPlayer());
	}

	public void onEnable() {
	}
	
	/**
	 * Prints any results and lowers aisCount so a running /ais loop ends after its current game.
	 */
	public void onDisable() {
		logAIwins(Minesweeper.getServer());
		aisCount = aiProgress;
	}
	
	@Override
	public boolean canBeChosenBy(MinesweeperPlayer user) {
		return false;
	}
	
	@Override
	public void registerEvents(EventRegister events) {
		// Routes every ended invite game to accept, which drives the screensaver chain.
		events.registerListener(InviteGameEndedEvent.class, this);
	}
	
}
