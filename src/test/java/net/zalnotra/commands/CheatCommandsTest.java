/*
 * Checks that /mygel prints every mine to the caller and changes only the caller's view of a
 * hidden mine. It also checks that /aistuck makes an AI that has not moved click.
 */
package net.zalnotra.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperGame;

public class CheatCommandsTest extends ConsoleTestBase {

	@Test
	public void cheatViewShowsTheMinesToTheCallerOnly() {
		player("bob");
		type("alice: /invite bob");
		type("alice: /mines 0,0;3,0");
		type("alice: /click 0 0");
		String cheat = type("alice: /mygel");
		// Mines are at 0,0 and 3,0, and only 0,0 is clicked. Row 0 still shows both mines, plus
		// the numbers 1 1 around them and a 1 at 4,0.
		assertTrue(cheat.startsWith("[alice] Player 0: alice (1)\n[alice] Player 1: bob (0)\n[alice] *11*100000000000\n"));
		assertTrue(cheat.endsWith("[alice] Mines left: 1\n"));
		MinesweeperField hidden = player("alice").getGame().getPosition(3, 0);
		assertEquals("*", player("alice").getFieldInfo(hidden).toString());
		assertEquals(".", player("bob").getFieldInfo(hidden).toString());
	}

	@Test
	public void stuckAIIsMadeToMove() {
		type("alice: /invite #AI_Easy");
		MinesweeperGame game = player("alice").getGame();
		// After /nextturn the AI has made no click, so only /aistuck can raise the count above 0.
		type("alice: /nextturn");
		assertEquals(0, game.getClickCount());
		type("alice: /aistuck");
		assertTrue(game.getClickCount() > 0);
	}

}
