/*
 * Checks the global plugin from the console: the login welcome, the game-end broadcast, the AI
 * rematch invite, /delay, /tag, the chat commands, the /g board view and the donut supply. Each
 * test builds its own game with /invite and /mines, and a line without "NAME:" is typed as
 * #Server.
 */
package net.zalnotra.plugin.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.game.MinesweeperGame;

public class GlobalPluginTest extends ConsoleTestBase {

	@Test
	public void loginWelcomesAndWarnsOfTheMissingDatabase() {
		// The first line from a new name logs the player in, and only that login prints the
		// welcome; "hi again" does not.
		String login = type("alice: hi");
		assertTrue(login.contains("[alice] Welcome to Minesweeper Flags Extreme!"));
		assertTrue(login.contains("[alice] {#FF8080} The server currently does not have a database connection."));
		assertFalse(type("alice: hi again").contains("Welcome"));
	}

	@Test
	public void gameEndIsBroadcastWithScores() {
		type("alice: /invite #AI_Easy");
		type("alice: /mines 0,0");
		// With one mine on the board, finding it at 0,0 ends the game and the broadcast lists both
		// scores.
		assertTrue(type("alice: /click 0 0").contains("[all] Game 1 has ended. alice (1), #AI_Easy (0)"));
	}

	@Test
	public void aiInvitesTheHumanAgainWithTheSamePlugins() throws InterruptedException {
		MinesweeperPlayer alice = player("alice");
		MinesweeperGame ended = null;
		// Each round starts a game and ends it at once. The loop stops as soon as alice's playing
		// game is no longer the one just ended, meaning the AI started a rematch, or after 40
		// rounds.
		for (int i = 0; i < 40 && alice.getPlayingGame() == ended; i++) {
			type("alice: /invite #AI_Easy TwoVsTwo");
			ended = alice.getPlayingGame();
			type("alice: /mines 0,0");
			type("alice: /click 0 0");
		}
		MinesweeperGame rematch = alice.getPlayingGame();
		assertNotSame(ended, rematch);
		// The AI is the inviter of the rematch, so it comes first, and the active plugins are
		// copied from the ended game.
		assertEquals(Arrays.asList(server.getPlayerByName("#AI_Easy"), alice), rematch.getPlayers());
		assertEquals(ended.getActivePlugins(), rematch.getActivePlugins());
		await(() -> rematch.getClickCount() > 0);
	}

	@Test
	public void delayIsShownAndChangedBelow10000ForDonators() {
		type("alice: /invite #AI_Easy");
		assertTrue(type("alice: /delay 500").contains("/delay needs the rank DONATOR."));
		player("alice").givePermission("DONATOR");
		String changed = type("alice: /delay 500");
		// The current delay, 0, is shown before the change. 10000 is refused, so the delay stays
		// 500.
		assertTrue(changed.contains("[alice] <#Server> [game 1] Current AI delay is 0"));
		assertTrue(changed.contains("Changed AI delay to 500"));
		assertFalse(type("alice: /delay 10000").contains("Changed"));
		assertEquals(500, player("alice").getGame().getAIDelay());
	}

	@Test
	public void tagsOnlyByPlayersInTheFirstTenMoves() {
		player("bob");
		// carol is in no game. Later she only observes, and her tag is refused both times.
		assertTrue(type("carol: /tag early").contains("You may only use the /tag-command while playing a game"));
		type("alice: /invite bob");
		MinesweeperGame game = player("alice").getGame();
		assertTrue(type("alice: /tag fast 3").contains("[game 1] Tag added: fast 3"));
		game.addObserver(player("carol"));
		assertTrue(type("carol: /tag watched").contains("You may only use the /tag-command while playing a game"));
		type("alice: /mines 0,1;1,1;2,1;3,1;4,1;5,1;6,1;7,1;8,1;9,1;10,1;11,1;12,1;13,1;14,1;15,1");
		// After these eleven clicks bob's tag is too late, so alice's early tag is the only one.
		type("alice: /clicks 0,0;1,0;2,0;3,0;4,0;5,0;6,0;7,0;8,0;9,0;10,0");
		assertTrue(type("bob: /tag late").contains("Too late to add tags to this game."));
		assertEquals(1, game.getTags().size());
	}

	@Test
	public void chatCommands() {
		player("alice");
		assertTrue(type("alice: /brasil").contains("[alice] Duplo click em qualquer jogador"));
		assertTrue(type("alice: /bubu").contains("[all] alice used the BUBU-command."));
		// Typed without a name the line runs as #Server, so /bubu prints a different text and /say
		// broadcasts. The same /say from alice prints nothing.
		assertTrue(type("/bubu").contains("[all] #Server is bubuing all day long!"));
		assertEquals("[all] Hello all\n", type("/say Hello all"));
		assertEquals("", type("alice: /say Hello all"));
		assertEquals("[all] alice waves\n", type("alice: /me waves"));
	}

	@Test
	public void boardViewShowsOpenFieldsRowByRow() {
		player("bob");
		type("alice: /invite bob");
		type("alice: /mines 0,0");
		type("alice: /click 15 15");
		String board = type("alice: /g");
		// Only 0,0 stays closed and is drawn as a space. The blank line after the players and the
		// "Mines left: 1" footer frame the rows.
		assertTrue(board.startsWith("[alice] Player 0: alice (0)\n[alice] Player 1: bob (0)\n[alice] \n[alice]  100000000000000\n[alice] 1100000000000000\n"));
		assertTrue(board.endsWith("[alice] Mines left: 1\n"));
	}

	@Test
	public void donutsComeFromASupplyThatIsRestockedWhenEmpty() {
		player("alice");
		// One give leaves 3, so the supply held 4. The fifth give finds it empty and restocks it
		// to between 1 and 3, and /badbad then adds one back.
		assertEquals("[all] alice gives a donut to bob!\n[alice] There are now 3 donuts in supply\n", type("alice: /donut bob"));
		type("alice: /donut bob");
		type("alice: /donut bob");
		type("alice: /donut bob");
		String empty = type("alice: /donut bob");
		assertTrue(empty.contains("Sorry, we are currently out of donuts."));
		int supply = Integer.parseInt(empty.replaceAll("(?s).*There are now (\\d+) donuts in supply\n", "$1"));
		assertTrue(supply >= 1 && supply <= 3);
		assertTrue(type("alice: /badbad bob").contains("[all] Bad bad bob, no donut for you! (from alice)\n[alice] There are now " + (supply + 1)));
	}

}
