// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.classic;

import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.game.PlayerAfterMoveEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperField;

/** After a move, opens the neighbours of every open 0 field, as long as that opens more. */
public class DefaultExpanderRule implements EventListener, Consumer<PlayerAfterMoveEvent> {

	@Override
	public void accept(PlayerAfterMoveEvent event) {
		boolean opened = true;
		while (opened) {
			opened = false;
			for (MinesweeperField field : event.getMap().getIteration()) {
				if (!field.isClicked() || field.isMine() || field.getValue() != 0) {
					continue;
				}
				for (MinesweeperField neighbor : field.getNeighbors()) {
					if (!neighbor.isClicked() && !neighbor.isBlocked()) {
						neighbor.activate(event.getMove());
						opened = true;
					}
				}
			}
		}
	}

}
