// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events;

/** A plugin that registers event handlers when the server loads it. */
public interface EventRegistrator {

	void registerEvents(EventRegister events);

}
