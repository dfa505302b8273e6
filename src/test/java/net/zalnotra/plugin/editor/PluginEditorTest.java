/*
 * Starts a game with the editor and clicks with weapon "P": clicks on the palette drawn in rows 0
 * and 1 change the selection, and a board click applies it.
 */
package net.zalnotra.plugin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.zalnotra.ConsoleTestBase;
import net.zalnotra.minesweeper.game.MinesweeperField;

public class PluginEditorTest extends ConsoleTestBase {

	@Test
	public void paletteSelectsWhatABoardClickMakesOfAField() {
		String start = type("alice: /invite #AI_Easy PluginClassicGame PluginEditor");
		assertTrue(start.contains("[alice]  0 012345678*#.....\n[alice]  1 ################\n"));
		// Column 9 of palette row 0 is the '*' cell, and it selects -1 true CLICKED. The next
		// board click at 5,5 makes that field a clicked mine.
		assertTrue(type("alice: /click 9 0 P").contains("[alice] Changed selection: -1 true CLICKED"));

		type("alice: /click 5 5 P");
		MinesweeperField field = player("alice").getGame().getPosition(5, 5);
		assertTrue(field.isMine() && field.isClicked());
		assertEquals("*", player("alice").getFieldInfo(field).toString());

		// After a click in row 1 the selection is 3 false CLICKED, and the palette is redrawn on
		// rows 14 and 15.
		String moved = type("alice: /click 3 1 P");
		assertTrue(moved.contains("[alice] Changed selection: 3 false CLICKED"));
		assertTrue(moved.contains("[alice] 14 ################\n[alice] 15 012345678*#."));
	}

}
