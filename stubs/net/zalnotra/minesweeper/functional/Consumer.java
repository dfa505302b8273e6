// Stand-in for the game server, which is not in this repository (see README): an event handler.
package net.zalnotra.minesweeper.functional;

public interface Consumer<T> {

	void accept(T t);

}
