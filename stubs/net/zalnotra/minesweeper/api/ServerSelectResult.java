// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

import java.util.List;

/** Receives the answer of a server query that runs on another thread. */
public interface ServerSelectResult<T> {

	void onResult(List<T> result);

	void onError(Exception e);

}
