// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.classic;

import net.zalnotra.minesweeper.events.game.GamePreGenerateEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperMap;

public class StandardNeighbors {

	/** Gives every field the up to eight fields around it as neighbours. */
	public static final Consumer<GamePreGenerateEvent> classicNeighbors = event -> {
		MinesweeperMap map = event.getMap();
		for (MinesweeperField field : map.getIteration()) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					MinesweeperField neighbor = map.getPosition(field.getX() + dx, field.getY() + dy);
					if (neighbor != null && neighbor != field) {
						field.getNeighbors().add(neighbor);
					}
				}
			}
		}
	};

}
