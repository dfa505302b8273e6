package net.zalnotra;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperServer;

/**
 * Starts the stand-in server with the plugins that the start loads (the pom's "plugins" list), and
 * types console lines.
 */
public abstract class ConsoleTestBase {

	protected MinesweeperServer server;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	@Before
	public void startServer() throws Exception {
		// The "plugins" property must be set, or trim() throws a NullPointerException. Plugin
		// names may be split by any whitespace.
		server = new MinesweeperServer(System.getProperty("plugins").trim().split("\\s+"));
		// Autoflush, so each printed line is in the buffer before printed() reads it.
		server.out = new PrintStream(output, true);
	}

	/** Types "NAME: TEXT" or a #Server line, and returns what was printed since the last call. */
	protected String type(String line) {
		server.type(line);
		return printed();
	}

	protected String printed() {
		// ByteArrayOutputStream locks on itself, so holding its lock makes the read and the reset
		// one step. Output from another thread lands before or after them, never between.
		synchronized (output) {
			String text = output.toString();
			output.reset();
			return text;
		}
	}

	protected MinesweeperPlayer player(String name) {
		// A name becomes a player only after its first line. The greeting's output is dropped,
		// because type() consumes it.
		if (server.getPlayerByName(name) == null) {
			type(name + ": hi");
		}
		return server.getPlayerByName(name);
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms, at most 1000 times (about 10 s), then asserts the condition once
		// more.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

}
