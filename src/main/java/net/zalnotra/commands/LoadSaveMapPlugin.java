/*
 * Admin commands that save, load, clear and edit a game's map from strings, step to the next turn
 * and replay clicks. Commands that load, replay clicks into or clear the map then set the turn
 * back to player 0. Registration happens in onEnable.
 */
package net.zalnotra.commands;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;

public class LoadSaveMapPlugin extends MinesweeperPlugin implements EventListener {
	
	@Command(command = "save", help = "Save map as string", requiredPermission = "ADMIN")
	public void onSave(PlayerCommandEvent event) {
		// Sends the saved map string to the caller only.
		event.getPlayer().sendChat(event.getMap().saveMap());
	}
	
	@Command(command = "load", help = "Load map from string", requiredPermission = "ADMIN")
	public void onLoad(PlayerCommandEvent event) {
		// With two or more parameters, the first sets the mines and the second replays clicks on
		// them. With one parameter, a whole saved map is loaded.
		if (event.getParameters().length > 1) {
			event.getMap().setMinePositions(event.getParameter(0));
			event.getGame().performClicks(event.getParameter(1));
		}
		else {
			event.getMap().loadMap(event.getParameter(0));
		}
		// The turn goes back to the first player after any load.
		event.getMap().setCurrentPlayerTurn(0);
	}
	@Command(command = "nextturn", help = "Next turn", requiredPermission = "ADMIN")
	public void onNextTurn(PlayerCommandEvent event) {
		event.getMap().nextTurn();
	}
	@Command(command = "clicks", help = "Perform clicks from string", requiredPermission = "ADMIN")
	public void onClicks(PlayerCommandEvent event) {
		event.getGame().performClicks(event.getParameter(0));
		// The turn is reset after replaying clicks, as it is after a load.
		event.getMap().setCurrentPlayerTurn(0);
	}

	@Command(command = "mclear", help = "Clear map", requiredPermission = "ADMIN")
	public void onClearMap(PlayerCommandEvent event) {
		event.getMap().clear();
		event.getMap().setCurrentPlayerTurn(0);
	}
	@Command(command = "mines", help = "Set minepositions from string", requiredPermission = "ADMIN")
	public void onMines(PlayerCommandEvent event) {
		// Uses the caller's own game rather than the event's map.
		event.getPlayer().getGame().setMinePositions(event.getParameter(0));
	}

	@Override
	public boolean canBeChosenBy(MinesweeperPlayer user) {
		return false;
	}
	
	@Override
	public void onDisable() {
	}

	@Override
	public void onEnable() {
		// Registers the command handlers.
		registerListener(this);
	}
	
}
