/*
 * Keeps at most one knockout tournament in the mtmt field and drives it with the /mtmt
 * subcommands. It also forwards the start and end of invite games to that tournament so it can
 * follow its matches. Only create replaces the tournament, and only once the previous one has
 * ended; every other subcommand needs one to exist. canBeChosenBy returns false, so
 * Invite.startGame adds this plugin to every game's active list instead of offering it as a
 * choice.
 */
package net.zalnotra.plugin.mtmt;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.invites.InviteGameEndedEvent;
import net.zalnotra.minesweeper.events.invites.InviteGameStartingEvent;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;
import net.zalnotra.minesweeper.functional.Consumer;

/**
 * Runs one knockout tournament at a time through /mtmt, and tells it about the games that start
 * and end.
 */
public class MataMataPlugin extends MinesweeperPlugin implements EventRegistrator {

	/**
	 * The field is never cleared. After a tournament ends, info and leave still reach it until the
	 * next create, and the event listeners read it without locking, hence volatile.
	 */
	private volatile MataMata mtmt;

	@Command(command = "mtmt", help = "/mtmt create|join [AI]|start|info|leave|cancel -- Knockout tournament")
	public void onMtmt(PlayerCommandEvent event) {
		MinesweeperPlayer player = event.getPlayer();
		// String.valueOf turns a missing first parameter into "null", which matches no action, so
		// a bare /mtmt falls through to sendInfo.
		String action = String.valueOf(event.getParameter(0));
		if (action.equals("create")) {
			if (mtmt != null && !mtmt.isEnded()) {
				player.sendChat("There is already a tournament: " + mtmt);
				return;
			}
			mtmt = new MataMata(player);
			event.getServer().broadcastChat(player.getName() + " created a Mata-Mata tournament. Join it with /mtmt join");
			return;
		}
		if (mtmt == null) {
			player.sendChat("There is no tournament. Create one with /mtmt create");
			return;
		}
		if (action.equals("join")) {
			// The caller or an AI may join; naming another human is refused.
			MinesweeperPlayer joining = event.getParameter(1) == null ? player : event.getServer().getPlayerByName(event.getParameter(1));
			// The parse is (joining == null) || (!AI && not the caller). An unknown name or
			// another human is refused, while the caller or any AI may join. For example, alice
			// typing "/mtmt join bob" is refused, and "/mtmt join #AI_Easy" is accepted.
			if (joining == null || !joining.isAI() && !joining.equals(player)) {
				player.sendChat("You are not allowed to do that.");
			}
			else if (!mtmt.isOpenForInvites()) {
				player.sendChat(mtmt + " has already started.");
			}
			else if (mtmt.playerJoin(joining)) {
				event.getServer().broadcastChat(joining.getName() + " joined " + mtmt);
			}
		}
		else if ((action.equals("start") || action.equals("cancel")) && !player.equals(mtmt.getCreator())) {
			player.sendChat("Only the creator of " + mtmt + " can do that.");
		}
		else if (action.equals("start") && mtmt.isOpenForInvites()) {
			mtmt.start();
		}
		else if (action.equals("cancel")) {
			mtmt.cancel();
		}
		else if (action.equals("leave")) {
			mtmt.walkover(player);
		}
		else {
			mtmt.sendInfo(player);
		}
	}

	public void onDisable() {
	}

	public void onEnable() {
	}

	public boolean canBeChosenBy(MinesweeperPlayer player) {
		return false;
	}

	@Override
	public void registerEvents(EventRegister events) {
		// Invite games can start before any tournament exists, so both listeners skip on null.
		events.registerListener(InviteGameStartingEvent.class, new Consumer<InviteGameStartingEvent>() {
			@Override
			public void accept(InviteGameStartingEvent event) {
				if (mtmt != null) {
					mtmt.informGameStart(event);
				}
			}
		});
		events.registerListener(InviteGameEndedEvent.class, new Consumer<InviteGameEndedEvent>() {
			@Override
			public void accept(InviteGameEndedEvent event) {
				if (mtmt != null) {
					mtmt.informGameEnd(event.getGame());
				}
			}
		});
	}

}
