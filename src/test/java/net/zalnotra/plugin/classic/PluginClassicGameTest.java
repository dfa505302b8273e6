/*
 * Plays alice against #AI_Hard under PluginClassicGame on a board with three mines set. It checks
 * that a found mine keeps the turn, that a zero area opens, and that the AI wins. It also checks
 * that choosing only another game plugin makes the game unrated.
 */
package net.zalnotra.plugin.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperGame;

public class PluginClassicGameTest extends ConsoleTestBase {

	@Test
	public void mineKeepsTurnZeroAreaOpensAndAIWinsAMajority() {
		// Naming PluginClassicGame gives a rated game.
		assertTrue(type("alice: /invite #AI_Hard PluginClassicGame").contains(", rated"));
		MinesweeperGame game = player("alice").getPlayingGame();
		type("alice: /mines 0,0;2,0;1,2");

		// alice finds the mine at 0,0 and scores 1, and the status line still says "alice to
		// play".
		assertTrue(type("alice: /click 0 0").contains("alice used C at 0,0: alice (1), #AI_Hard (0)\n[alice]    0123456789012345  game 1, alice to play"));
		// The zero area opens up to the numbers; #AI_Hard then takes the two mines that they prove.
		String end = type("alice: /click 15 15");
		assertTrue(end.contains("#AI_Hard used C at"));
		assertTrue(game.isGameOver());
		// Result position 1 is the winner, so #AI_Hard took the majority of the three mines.
		assertEquals(1, game.getPlayingPlayers().get(1).getResultPosition());
		assertTrue(end.contains("[alice]  0 *.*1000000000000\n[alice]  1 ..21000000000000\n[alice]  2 .*10000000000000\n[alice]  3 1110000000000000"));
	}

	@Test
	public void gameThatChoseOnlyAnotherGamePluginIsUnrated() {
		assertTrue(type("alice: /invite #AI_Easy TwoVsTwo").contains(", unrated"));
	}

}
