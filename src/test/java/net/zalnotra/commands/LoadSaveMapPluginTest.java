/*
 * Walks one two-player game through /mines, /clicks, /nextturn, /save, /mclear and /load, checking
 * mines, scores and the turn after each step.
 */
package net.zalnotra.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperGame;

public class LoadSaveMapPluginTest extends ConsoleTestBase {

	@Test
	public void mapStringsMinesClicksAndTurns() {
		player("bob");
		type("alice: /invite bob");
		MinesweeperGame game = player("alice").getGame();
		type("alice: /mines 0,0;1,1");
		assertEquals(2, game.getMinesCount());
		// The mine at 0,0 is credited to player 1 (bob), while the current player afterwards is
		// still index 0.
		type("alice: /clicks 15,15;0,0");
		assertEquals(1, game.getPlayingPlayers().get(1).getScore());
		assertEquals(0, game.getCurrentPlayer().getIndex());
		type("alice: /nextturn");
		assertEquals(1, game.getCurrentPlayer().getIndex());

		// Once the chat prefix and newlines are stripped, the save must be a single token with no
		// whitespace, so /load can take it as one parameter.
		String saved = type("alice: /save").replaceAll("\\[alice\\] |\n", "");
		assertTrue(saved.matches("\\S+"));
		type("alice: /mclear");
		assertEquals(0, game.getMinesCount());
		assertEquals(0, game.getCurrentPlayer().getIndex());
		type("alice: /load " + saved);
		// The round trip must be exact: saving after the load prints the same string, and bob's
		// score of 1 comes back.
		assertEquals("[alice] " + saved + "\n", type("alice: /save"));
		assertEquals(1, game.getPlayingPlayers().get(1).getScore());

		// In the two-token form the first position becomes a mine and the second a clicked field,
		// so the game has one mine.
		type("alice: /load 3,3 4,4");
		assertEquals(1, game.getMinesCount());
		assertTrue(game.getPosition(3, 3).isMine() && game.getPosition(4, 4).isClicked());
	}

}
