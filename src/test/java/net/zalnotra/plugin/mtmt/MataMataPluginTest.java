/*
 * Runs tournaments through /mtmt: AI-only brackets that play out to a donut for the final's
 * winner, and a creator who plays her own match and leaves. create waits for the " got id " line
 * because the id is printed after the create call returns. winner returns the name at result
 * position 1, or null if nobody has it.
 */
package net.zalnotra.plugin.mtmt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class MataMataPluginTest extends ConsoleTestBase {

	private static String winner(MinesweeperGame game) {
		for (MinesweeperPlayingPlayer player : game.getPlayingPlayers()) {
			if (player.getResultPosition() == 1) {
				return player.getName();
			}
		}
		return null;
	}

	/** Creates a tournament and waits for its id. */
	private void create() throws InterruptedException {
		// Output is gathered across polls into one buffer, since each printed() call clears what
		// was read.
		StringBuilder out = new StringBuilder(type("alice: /mtmt create"));
		await(() -> out.append(printed()).indexOf(" got id ") >= 0);
	}

	@Test
	public void aiMatchesPlayOutAndTheFinalsWinnerGetsADonut() throws InterruptedException {
		player("bob");
		create();
		type("alice: /mtmt join #AI_Easy");
		type("alice: /mtmt join #AI_Hard");
		type("alice: /mtmt join #AI_Loser");
		// Naming a human other than the caller is refused.
		assertTrue(type("alice: /mtmt join bob").contains("[alice] You are not allowed to do that."));
		// alice leaves before the start, so the bracket holds only the three AIs and needs two
		// games: game 1 and the final.
		type("alice: /mtmt leave");
		assertTrue(type("bob: /mtmt start").contains("Only the creator of MataMata #1 can do that."));
		assertTrue(type("alice: /mtmt start").contains("[bob] <#Server> Final:\n"));

		StringBuilder out = new StringBuilder();
		for (int id = 1; id <= 2; id++) {
			int gameId = id;
			await(() -> server.getGame(gameId) != null);
			MinesweeperGame game = server.getGame(id);
			// The delay is set on every poll, so it takes hold as soon as the game exists, even if
			// its AIs already started with a delay.
			await(() -> {
				game.setAIDelay(0);
				return game.isGameOver();
			});
		}
		// The final, game 2, must contain game 1's winner.
		assertTrue(server.getGame(2).getPlayers().contains(server.getPlayerByName(winner(server.getGame(1)))));
		await(() -> out.append(printed()).indexOf(" for winning MataMata #1!") >= 0);
		assertTrue(out.toString().contains("[all] #Server gives a donut to " + winner(server.getGame(2)) + " for winning MataMata #1!"));
	}

	@Test
	public void theCreatorsOwnMatchIsTakenUpAndLeavingGivesAWalkover() throws InterruptedException {
		create();
		type("alice: /mtmt join #AI_Easy");
		type("alice: /mtmt start");
		assertTrue(type("alice: /mtmt join #AI_Hard").contains("MataMata #1 has already started."));
		// The creator is in her own tournament, and her /invite of her opponent is taken up as
		// that match.
		assertTrue(type("alice: /invite #AI_Easy").contains("This is a game in MataMata #1"));
		// Leaving a started tournament gives the walkover, so the opponent wins and gets the
		// donut. A later cancel awards nothing.
		assertTrue(type("alice: /mtmt leave").contains("[all] #Server gives a donut to #AI_Easy for winning MataMata #1!"));
		assertFalse(type("alice: /mtmt cancel").contains("gives a donut"));

		create();
		type("alice: /mtmt join #AI_Easy");
		type("alice: /mtmt start");
		type("alice: /mtmt leave");
		// In the second tournament, leaving marks alice with WO in the info.
		assertTrue(type("alice: /mtmt info").contains("alice (WO)"));
	}

}
