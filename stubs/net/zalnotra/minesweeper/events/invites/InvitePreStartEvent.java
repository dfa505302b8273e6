// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events.invites;

import net.zalnotra.minesweeper.api.Invite;

/** An invite is about to start its game. */
public class InvitePreStartEvent {

	private final Invite invite;

	public InvitePreStartEvent(Invite invite) {
		this.invite = invite;
	}

	public Invite getInvite() {
		return invite;
	}

}
