// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.classic;

import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.game.GameInitEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.classic.BombWeapon;
import net.zalnotra.minesweeper.weapons.classic.ClickWeapon;

/** Gives every playing player a click ("C") and one bomb ("B"). */
public class StandardWeapons implements EventListener, Consumer<GameInitEvent> {

	@Override
	public void accept(GameInitEvent event) {
		for (MinesweeperPlayingPlayer player : event.getMap().getPlayingPlayers()) {
			player.giveWeapon(new ClickWeapon());
			player.giveWeapon(new BombWeapon(1));
		}
	}

}
