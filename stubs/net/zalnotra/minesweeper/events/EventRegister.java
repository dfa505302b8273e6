// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.events;

import net.zalnotra.minesweeper.functional.Consumer;

public interface EventRegister {

	<E> void registerListener(Class<E> type, Consumer<E> listener);

}
