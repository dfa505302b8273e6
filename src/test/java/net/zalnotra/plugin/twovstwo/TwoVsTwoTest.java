/*
 * Plays a four-player TwoVsTwo game on a board with three mines in row 0. It checks that a mine
 * found by a team's second player counts for the first player, that a bomb is refused, and that
 * the game ends with bob's team on top.
 */
package net.zalnotra.plugin.twovstwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class TwoVsTwoTest extends ConsoleTestBase {

	@Test
	public void secondPlayersScoreForTheirTeamAndTheTrailingTeamBombsToHalfTheMines() {
		player("bob");
		player("carol");
		player("dave");
		type("alice: /invite bob carol dave TwoVsTwo");
		MinesweeperGame game = player("alice").getPlayingGame();
		List<MinesweeperPlayingPlayer> players = game.getPlayingPlayers();
		type("alice: /mines 0,0;2,0;4,0");
		type("alice: /click 15 15");
		type("bob: /click 1 0");

		// carol, index 2, finds the mine at 0,0, yet the point goes to alice at index 0 and
		// carol's score stays 0.
		type("carol: /click 0 0");
		assertEquals(1, players.get(0).getScore());
		assertEquals(0, players.get(2).getScore());
		// carol's bomb at 2,0 is refused with "That move cannot be made."
		assertTrue(type("carol: /click 2 0 B").contains("That move cannot be made."));
		type("carol: /click 3 0");

		// dave's bomb at 4,0 ends the game with bob's team at a total of 2, and bob ranks first.
		assertTrue(type("dave: /click 4 0 B").contains("Team bob won with a total of 2"));
		assertEquals(2, players.get(1).getScore());
		assertTrue(game.isGameOver());
		assertEquals(1, players.get(1).getResultPosition());
	}

}
