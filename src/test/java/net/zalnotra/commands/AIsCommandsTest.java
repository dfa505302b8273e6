/*
 * Drives the AI commands through console lines: /aiscreen, /airatingfix, /aimoves, /ais and /ai.
 * Long-running operations are started on a separate thread so the test thread can type a second
 * player's command meanwhile to inspect or stop them. await polls up to 1000 times with 10 ms
 * sleeps, so each wait fails after about ten seconds.
 */
package net.zalnotra.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.game.MinesweeperGame;

public class AIsCommandsTest extends ConsoleTestBase {

	@Test
	public void screensaverMovesTheWatcherToANewAIGameUntilTurnedOff() throws InterruptedException {
		MinesweeperPlayer alice = player("alice");
		// Without the DONATOR rank the command only prints the rank requirement, so the permission
		// is granted before the real call.
		assertTrue(type("alice: /aiscreen").contains("/aiscreen needs the rank DONATOR."));
		alice.givePermission("DONATOR");
		type("alice: /aiscreen");
		MinesweeperGame first = alice.getGame();
		assertTrue(first.getObservers().contains(alice));
		assertTrue(first.getPlayers().get(0).isAI() && first.getPlayers().get(1).isAI());
		// With no AI delay the first game ends quickly, so the screensaver moves alice to a new
		// game within await's limit.
		first.setAIDelay(0);
		await(() -> alice.getGame() != first);
		MinesweeperGame second = alice.getGame();
		assertTrue(second.getObservers().contains(alice));

		// A second /aiscreen switches it off. After the second game ends and 100 ms pass, alice
		// must still be on that same game.
		type("alice: /aiscreen");
		second.setAIDelay(0);
		await(second::isGameOver);
		Thread.sleep(100);
		assertSame(second, alice.getGame());
	}

	@Test
	public void ratingGamesRunUntilAnotherCallStopsThem() throws InterruptedException {
		player("bob");
		// /airatingfix runs until another call stops it, so it runs here on its own thread. The
		// 300 ms sleep gives games time to run before bob's call; the pattern then needs a count
		// of at least 1 after the end message.
		Thread run = new Thread(() -> server.type("alice: /airatingfix"));
		run.start();
		Thread.sleep(300);
		server.type("bob: /airatingfix");
		run.join();
		assertTrue(printed().matches("(?s).*\\[alice\\] End of AI Rating Games\\.[1-9]\\d*\n.*"));
	}

	@Test
	public void movesOfEveryAIOrOfTheNamedOneInAGivenGame() {
		type("alice: /invite #AI_Easy");
		// Without arguments, a move line is printed for each of the three AIs. The numbered form
		// with one AI name gives exactly one line, and a caller with no game gets "No game found."
		String moves = type("alice: /aimoves");
		for (String ai : new String[] { "#AI_Easy", "#AI_Hard", "#AI_Loser" }) {
			assertTrue(moves.matches("(?s).*\\[alice\\] " + ai + " move: C @ \\d+,\\d+ \\(\\d+\\.\\d+ ms\\)\n.*"));
		}
		type("bob: /invite #AI_Easy");
		moves = type("bob: /aimoves 1 #AI_Hard");
		assertTrue(moves.startsWith("[bob] #AI_Hard move: C @ "));
		assertEquals(1, moves.split("\n").length);
		assertTrue(type("carol: /aimoves").contains("[carol] No game found."));
	}

	@Test
	public void testRunsReportResultsPerOpponent() {
		// The 101-game run reports progress up to game 100 and a win ratio with four decimals.
		// With "5 #AI_Easy bob", bob is not an AI, so the run is refused and no "-1" summary is
		// printed.
		String run = type("alice: /ais 101 #AI_Easy #AI_Hard");
		assertTrue(run.contains("[all] Starting 101 test games!\n[all] Test AI: #AI_Easy\n[all] Test AI: #AI_Hard\n"));
		assertTrue(run.contains("[all] Processing game 100 / 101\n"));
		assertTrue(run.matches("(?s).*\\[lobby\\] 101 test games finished.*\\[lobby\\] Opponent #AI_Hard: \\d+ / 101 \\(0\\.\\d{4}\\)\n.*"));
		String tooFew = type("alice: /ais 5 #AI_Easy bob");
		assertTrue(tooFew.contains("[alice] Too few AIs specified."));
		assertFalse(tooFew.contains("-1 test games finished"));
	}

	@Test
	public void aRunningTestRunReportsProgressStopsAndReportsAgainAtShutdown() throws InterruptedException {
		player("bob");
		// 100000 games keep the run busy long enough for bob's /ais to see it in progress. STOP
		// reports a game number of at least 1 before stopping, and onDisable prints the opponent
		// summary once more.
		Thread run = new Thread(() -> server.type("alice: /ais 100000"));
		run.start();
		Thread.sleep(300);
		String progress = type("bob: /ais");
		assertTrue(progress.contains("[bob] There is currently an operation in progress.") && progress.contains(" test games finished: "));
		String stop = type("bob: /ais STOP");
		assertTrue(stop.matches("(?s).*\\[bob\\] There is currently an operation in progress. Processing game [1-9]\\d* / 100000\n.*"));
		assertTrue(stop.contains("[bob] Stopping the current AI testing."));
		run.join();
		assertTrue((stop + printed()).contains("Opponent #AI_Hard: "));
		server.getPlugin("AIsCommands").onDisable();
		assertTrue(printed().contains("Opponent #AI_Hard: "));
	}

	@Test
	public void aiGamesForDonatorsWithAIsOrTheCallerOnly() throws InterruptedException {
		MinesweeperPlayer alice = player("alice");
		player("bob");
		alice.givePermission("DONATOR");
		type("alice: /ai");
		MinesweeperGame game = alice.getGame();
		assertTrue(game.getObservers().contains(alice));
		// A bare /ai picks two different players. await waits for that game to end before the
		// named form puts exactly the two named AIs in it. A human name is refused, and an unknown
		// name cannot be invited.
		assertNotEquals(game.getPlayers().get(0), game.getPlayers().get(1));
		await(() -> !alice.isInGame());

		type("alice: /ai #AI_Easy #AI_Hard");
		assertEquals(Arrays.asList(server.getPlayerByName("#AI_Easy"), server.getPlayerByName("#AI_Hard")), alice.getGame().getPlayers());
		assertTrue(alice.getGame().getObservers().contains(alice));
		assertTrue(type("alice: /ai bob #AI_Easy").contains("[alice] You are not allowed to do that."));
		assertTrue(type("alice: /ai zed #AI_Easy").contains("[alice] Could not create invitation for player zed"));
	}

}
