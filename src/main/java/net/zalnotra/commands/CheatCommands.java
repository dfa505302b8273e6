/*
 * Admin and debug commands for the caller's current game. One prints every player's index, name
 * and score plus the whole field as text, and marks hidden mines for the requester only. The other
 * makes the AI play a move. Both do nothing when the caller is in no game, and onEnable registers
 * the handlers.
 */
package net.zalnotra.commands;

import net.zalnotra.minesweeper.api.FieldInfo;
import net.zalnotra.minesweeper.api.FieldType;
import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class CheatCommands extends MinesweeperPlugin implements EventListener {
	
	/**
	 * A mine prints as '*'. Any other field prints the first character of its value, so a value of
	 * 3 gives '3'.
	 */
	private char charForField(MinesweeperField field) {
		if (field.isMine()) {
			return '*';
		}
		return String.valueOf(field.getValue()).charAt(0);
	}

	/**
	 * Field info sent for each unclicked mine: the field is shown as a clicked mine with value 0
	 * and no highlight.
	 */
	private FieldInfo cheatMine = new FieldInfo().setMine(true).setFieldType(FieldType.CLICKED).setHighlight(false).setValue(0);
	@Command(command = "mygel", help = "Super-\ufffdber-mega-ultra-cheat", requiredPermission = "ADMIN")
	public void onMygelCommand(PlayerCommandEvent event) {
		MinesweeperGame game = event.getPlayer().getGame();
		if (game == null)
			return;
		// Refused for games stored in the database.
		if (game.isStoredInDatabase()) {
			event.getPlayer().sendChat("Cheats are not allowed in database-stored games.");
			return;
		}
		
		MinesweeperPlayer requester = event.getPlayer();
		for (MinesweeperPlayingPlayer player : game.getPlayingPlayers()) {
			requester.sendChat("Player " + player.getIndex() + ": " + player.getName() + " (" + player.getScore() + ")");
		}
		
		for (int y = 0; y < game.getFieldHeight(); y++) {
			String line = "";
			for (int x = 0; x < game.getFieldWidth(); x++) {
				MinesweeperField mf = game.getPosition(x, y);
				line += charForField(mf);
				// Only unclicked mines get the extra field info, and only the requester receives
				// it.
				if (mf.isMine() && !mf.isClicked()) {
					requester.sendFieldInfo(mf, this.cheatMine);
				}
			}
			requester.sendChat(line);
		}
		requester.sendChat("Mines left: " + game.getMinesLeft());
	}

	/**
	 * No permission is required. It asks the AI to move in the caller's game.
	 */
	@Command(command = "aistuck", help = "AI Stuck? Use this!")
	public void onAIPlay(PlayerCommandEvent event) {
		MinesweeperGame game = event.getPlayer().getGame();
		if (game != null)
			game.callAI();
	}

	public void onDisable() {
	}

	@Override
	public boolean canBeChosenBy(MinesweeperPlayer user) {
		return false;
	}

	public void onEnable() {
		registerListener(this);
	}
	
}
