/*
 * Handles chat commands that broadcast donut messages and keep a donut stock, starting at 4, in
 * this handler instance. /donut takes one donut. When the stock is empty, it restocks instead of
 * delivering. /badbad adds one donut back. The command's full text is used as the target. Each
 * call broadcasts the message and tells the caller the current stock.
 */
package net.zalnotra.plugin.global;

import java.util.Random;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;

public class DonutHandler implements EventListener {

	private int donuts = 4;
	
	private void donut(MinesweeperPlayer user, String target, int change) {
		String message = "This is a bug. No donut for Server!";
		if (change > 0) {
			if (donuts >= 1) {
				donuts--;
				message = user.getName() + " gives a donut to " + target + "!";
			}
			else {
				// nextInt(3)+1 restocks with 1 to 3 donuts, but this request delivers none, so the
				// next /donut succeeds.
				donuts = (new Random()).nextInt(3)+1;
				message = "Sorry, we are currently out of donuts. Bad bad, donut supplier, no donut for you!" +
						" Could not deliver donut to " + target + " from " + user.getName();
			}
		}
		else if (change < 0) {
			message = "Bad bad " + target + ", no donut for you! (from " + user.getName() + ")";
			donuts++;
		}
		// A change of 0 falls through both branches and broadcasts the initial message unchanged.
		user.getServer().broadcastChat(message);
		user.sendChat("There are now " + donuts + " donuts in supply");
	}
	
	@Command(command = "donut",
			help = "Give a donut to someone!")
	public void donut(PlayerCommandEvent event) {
		donut(event.getPlayer(), event.getFullCommand(), 1);
	}

	@Command(command = "badbad",
			help = "Don't give a donut to someone!")
	public void badbad(PlayerCommandEvent event) {
		donut(event.getPlayer(), event.getFullCommand(), -1);
	}

}
