// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.classic;

import net.zalnotra.minesweeper.api.FieldInfo;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.game.GameEndedEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperField;

/** At the end, shows every mine that is still closed to the players and observers. */
public class EndShowMines implements EventListener, Consumer<GameEndedEvent> {

	@Override
	public void accept(GameEndedEvent event) {
		for (MinesweeperField field : event.getMap().getIteration()) {
			if (field.isMine() && !field.isClicked()) {
				for (MinesweeperPlayer viewer : event.getGame().getViewers()) {
					viewer.sendFieldInfo(field, FieldInfo.VISIBLE_MINE);
				}
			}
		}
	}

}
