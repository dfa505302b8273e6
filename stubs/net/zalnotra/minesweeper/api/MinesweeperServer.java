// Stand-in for the game server, which is not in this repository (see README). No network, no
// database, no ratings: a console where each line "NAME: TEXT" is typed by player NAME.
package net.zalnotra.minesweeper.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalnotra.UtilZalnotraList;
import net.zalnotra.minesweeper.api.ai.AISupplier;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;
import net.zalnotra.minesweeper.events.player.PlayerLoginEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.GameTag;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.BaseWeapon;

public class MinesweeperServer implements EventRegister {

	private static final Pattern NAMED_LINE = Pattern.compile("([^\\s:/][^\\s:]*):\\s*(.*)");
	private static final String[] CONSOLE_RANKS = { "ADMIN", "TRUSTED", "TESTER" };

	private record Handler(Object target, Method method) {
	}

	private record Listener(MinesweeperPlugin plugin, Class<?> type, Consumer<Object> consumer) {
	}

	/** Where the messages that humans and #Server receive are printed. */
	public volatile PrintStream out = System.out;
	private final List<MinesweeperPlugin> plugins = new ArrayList<>();
	private final Map<String, Handler> commands = new TreeMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private MinesweeperPlugin registering;
	private final Map<String, MinesweeperPlayer> players = new ConcurrentHashMap<>();
	private final List<MinesweeperPlayer> online = new CopyOnWriteArrayList<>();
	private final Map<String, AISupplier> ais = new LinkedHashMap<>();
	private final MinesweeperPlayer serverPlayer = new MinesweeperPlayer(this, "#Server", false);
	private final Map<Integer, MinesweeperGame> games = new ConcurrentHashMap<>();
	private final AtomicInteger lastGameID = new AtomicInteger();
	private final ThreadLocal<Boolean> loggingDisabled = new ThreadLocal<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "AI moves");
		thread.setDaemon(true);
		return thread;
	});

	/** Loads the plugins in this order: no-arg constructor, onEnable, their commands and events. */
	public MinesweeperServer(String... pluginClasses) throws ReflectiveOperationException {
		Minesweeper.server = this;
		for (String rank : CONSOLE_RANKS) {
			serverPlayer.givePermission(rank);
		}
		players.put(serverPlayer.getName(), serverPlayer);
		ais.put("#AI_Easy", player -> aiMove(player, false));
		ais.put("#AI_Hard", player -> aiMove(player, true));
		ais.put("#AI_Loser", player -> aiMove(player, false));
		for (String name : ais.keySet()) {
			players.put(name, new MinesweeperPlayer(this, name, true));
		}
		addCommands(this);
		for (String pluginClass : pluginClasses) {
			MinesweeperPlugin plugin = (MinesweeperPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
			plugins.add(plugin);
			plugin.onEnable();
			addCommands(plugin);
			if (plugin instanceof EventRegistrator) {
				registering = plugin;
				((EventRegistrator) plugin).registerEvents(this);
			}
		}
	}

	/** Reads the console: players log in in the order of their first lines, which then run in order on each player's own thread. */
	public static void main(String[] args) throws Exception {
		MinesweeperServer server = new MinesweeperServer(args);
		server.out.println("Type NAME: TEXT, for example \"alice: /help\". A line without NAME: is typed by #Server.");
		Map<String, ExecutorService> threads = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			Matcher named = NAMED_LINE.matcher(line);
			String typed = line;
			if (named.matches()) {
				server.login(named.group(1));
			}
			threads.computeIfAbsent(named.matches() ? named.group(1) : "", name -> Executors.newSingleThreadExecutor()).execute(() -> server.type(typed));
		}
		for (MinesweeperPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
		for (ExecutorService thread : threads.values()) {
			thread.shutdown();
			thread.awaitTermination(1, TimeUnit.DAYS);
		}
		System.exit(0);
	}

	/** One console line: a command, or chat to everybody. A new NAME logs in first. */
	public void type(String line) {
		Matcher named = NAMED_LINE.matcher(line);
		MinesweeperPlayer player = named.matches() ? login(named.group(1)) : serverPlayer;
		String text = named.matches() ? named.group(2) : line.trim();
		if (text.startsWith("/")) {
			command(player, text);
		}
		else if (!text.isEmpty()) {
			broadcastChat(player + ": " + text);
		}
	}

	private synchronized MinesweeperPlayer login(String name) {
		MinesweeperPlayer player = players.get(name);
		if (player == null) {
			player = new MinesweeperPlayer(this, name, false);
			for (String rank : CONSOLE_RANKS) {
				player.givePermission(rank);
			}
			players.put(name, player);
			online.add(player);
			call(new PlayerLoginEvent(player), null);
		}
		return player;
	}

	void command(MinesweeperPlayer player, String text) {
		String[] words = text.trim().substring(1).split(" +", 2);
		Handler handler = commands.get(words[0]);
		if (handler == null) {
			player.sendChat("Unknown command /" + words[0] + ". /help lists the commands.");
			return;
		}
		String permission = handler.method().getAnnotation(Command.class).requiredPermission();
		if (!permission.isEmpty() && !player.hasPermission(permission)) {
			player.sendChat("/" + words[0] + " needs the rank " + permission + ".");
			return;
		}
		try {
			handler.method().invoke(handler.target(), new PlayerCommandEvent(player, words.length > 1 ? words[1] : ""));
		}
		catch (InvocationTargetException e) {
			player.sendChat("/" + words[0] + " failed: " + e.getCause());
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The @Command methods of the object; a name that is taken stays with its first object. */
	void addCommands(Object target) {
		for (Method method : target.getClass().getMethods()) {
			Command command = method.getAnnotation(Command.class);
			if (command != null) {
				commands.putIfAbsent(command.command(), new Handler(target, method));
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> void registerListener(Class<E> type, Consumer<E> listener) {
		listeners.add(new Listener(registering, type, (Consumer<Object>) (Consumer<?>) listener));
	}

	/** Hands the event to the listeners of these plugins, or of every plugin for null. */
	public void call(Object event, Collection<MinesweeperPlugin> to) {
		for (Listener listener : listeners) {
			if (listener.type().isInstance(event) && (to == null || to.contains(listener.plugin()))) {
				listener.consumer().accept(event);
			}
		}
	}

	@Command(command = "help", help = "Every command with its help text")
	public void help(PlayerCommandEvent event) {
		for (Map.Entry<String, Handler> entry : commands.entrySet()) {
			Command command = entry.getValue().method().getAnnotation(Command.class);
			String rank = command.requiredPermission().isEmpty() ? "" : " (" + command.requiredPermission() + ")";
			event.getPlayer().sendChat("/" + entry.getKey() + rank + ": " + command.help());
		}
	}

	@Command(command = "invite", help = "NAME... [PLUGIN...]: a game with these players or AIs, and these game plugins")
	public void invite(PlayerCommandEvent event) {
		List<String> names = new ArrayList<>();
		List<String> pluginNames = new ArrayList<>();
		for (String parameter : event.getParameters()) {
			(getPlugin(parameter) != null ? pluginNames : names).add(parameter);
		}
		Invite invite = event.getPlayer().createInvitation(pluginNames.toArray(new String[0]));
		for (String name : names) {
			if (getPlayerByName(name) == null) {
				event.getPlayer().sendChat("Nobody is called " + name + ".");
			}
			invite.sendInvite(name);
		}
		if (invite.startGame() == null) {
			event.getPlayer().sendChat("A game needs at least two players.");
		}
	}

	@Command(command = "click", help = "X Y [WEAPON]: your move, with the weapon of that type (C click, B bomb) or your first one")
	public void click(PlayerCommandEvent event) {
		MinesweeperGame game = event.getPlayer().getPlayingGame();
		if (game == null || game.isGameOver()) {
			event.getPlayer().sendChat("You are not playing a game.");
			return;
		}
		MinesweeperPlayingPlayer player = game.getCurrentPlayer();
		if (player.getPlayer() != event.getPlayer()) {
			event.getPlayer().sendChat("It is the turn of " + player.getName() + ".");
			return;
		}
		BaseWeapon weapon = player.getWeapon(event.getParameter(2));
		MinesweeperField field = game.getPosition(event.getParameterInt(0, -1), event.getParameterInt(1, -1));
		if (weapon == null || field == null || !game.move(new MinesweeperMove(player, field, weapon))) {
			event.getPlayer().sendChat("That move cannot be made.");
		}
	}

	/** Easy and Loser open a random field; Hard opens a field that the numbers prove a mine, if any. */
	private static MinesweeperMove aiMove(MinesweeperPlayingPlayer player, boolean hard) {
		BaseWeapon weapon = player.getWeapon("C") != null ? player.getWeapon("C") : player.getWeapon(null);
		List<MinesweeperField> fields = new ArrayList<>();
		List<MinesweeperField> mines = new ArrayList<>();
		for (MinesweeperField field : player.getMap().getIteration()) {
			if (weapon != null && weapon.canUseAt(player, field)) {
				fields.add(field);
				if (hard && isProvenMine(field)) {
					mines.add(field);
				}
			}
		}
		MinesweeperField field = UtilZalnotraList.getRandom(mines.isEmpty() ? fields : mines);
		return field == null ? null : new MinesweeperMove(player, field, weapon);
	}

	/** An open number next to the field counts as many closed fields and found mines around it as its value. */
	private static boolean isProvenMine(MinesweeperField field) {
		for (MinesweeperField number : field.getNeighbors()) {
			if (!number.isClicked() || number.isMine()) {
				continue;
			}
			int mines = 0;
			for (MinesweeperField neighbor : number.getNeighbors()) {
				if (!neighbor.isClicked() || neighbor.isMine()) {
					mines++;
				}
			}
			if (mines == number.getValue()) {
				return true;
			}
		}
		return false;
	}

	public List<MinesweeperPlugin> getPlugins() {
		return plugins;
	}

	/** The loaded plugin of that simple class name, or null. */
	public MinesweeperPlugin getPlugin(String simpleName) {
		for (MinesweeperPlugin plugin : plugins) {
			if (plugin.getSimpleName().equals(simpleName)) {
				return plugin;
			}
		}
		return null;
	}

	public MinesweeperGame createGame(List<MinesweeperPlayer> players, List<MinesweeperPlugin> plugins, boolean fromInvite) {
		MinesweeperGame game = new MinesweeperGame(this, lastGameID.incrementAndGet(), players, plugins, fromInvite);
		// AI test games come by the thousand and are not held.
		if (fromInvite) {
			games.put(game.getGameID(), game);
		}
		return game;
	}

	/** A game of these AIs with these game plugins (the default one for null); its turns are played by callAI(). */
	public MinesweeperGame createAITestGame(String[] pluginNames, String[] playerNames) {
		List<MinesweeperPlayer> players = new ArrayList<>();
		for (String name : playerNames) {
			MinesweeperPlayer player = getPlayerByName(name);
			if (player == null || !player.isAI()) {
				return null;
			}
			players.add(player);
		}
		List<MinesweeperPlugin> active = new ArrayList<>();
		for (MinesweeperPlugin plugin : plugins) {
			if (pluginNames == null ? active.isEmpty() && plugin.canBeChosenBy(players.get(0)) : Arrays.asList(pluginNames).contains(plugin.getSimpleName())) {
				active.add(plugin);
			}
		}
		return createGame(players, active, false);
	}

	public void forget(MinesweeperGame game) {
		games.remove(game.getGameID());
	}

	public MinesweeperGame getGame(int id) {
		return games.get(id);
	}

	public void schedule(Runnable task, int delay) {
		timer.schedule(() -> {
			try {
				task.run();
			}
			catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/** A new list each call. */
	public List<MinesweeperPlayer> getAIs() {
		List<MinesweeperPlayer> list = new ArrayList<>();
		for (String name : ais.keySet()) {
			list.add(players.get(name));
		}
		return list;
	}

	public AISupplier getAI(String name) {
		return ais.get(name);
	}

	/** Null for an unknown name or null. */
	public MinesweeperPlayer getPlayerByName(String name) {
		return name == null ? null : players.get(name);
	}

	/** The humans who have typed at the console. */
	public List<MinesweeperPlayer> getOnlinePlayers() {
		return online;
	}

	public MinesweeperPlayer getServerPlayer() {
		return serverPlayer;
	}

	/** Nothing locks the AI ratings here. */
	public boolean isAIRatingsLocked() {
		return false;
	}

	public boolean hasDatabaseConnection() {
		return false;
	}

	/** The rest of this thread's log lines are dropped. */
	public void threadDisableLogging(PlayerCommandEvent event) {
		loggingDisabled.set(true);
	}

	public void log(String message) {
		if (loggingDisabled.get() == null) {
			System.err.println(message);
		}
	}

	public void log(String tag, String message) {
		log("[" + tag + "] " + message);
	}

	void print(MinesweeperPlayer receiver, String text) {
		if (!receiver.isAI()) {
			out.println("[" + receiver + "] " + text.replace("\n", " / "));
		}
	}

	public void broadcastChat(String text) {
		out.println("[all] " + text);
	}

	public void broadcastLobbyChat(String text) {
		out.println("[lobby] " + text);
	}

	/** Answers on another thread: the numbers of the tags with that name on the games held here, ascending. */
	public void getGameTagParameters(String tagName, ServerSelectResult<Integer> result) {
		new Thread(() -> {
			List<Integer> parameters = new ArrayList<>();
			for (MinesweeperGame game : games.values()) {
				for (GameTag tag : game.getTags()) {
					if (tag.getName().equals(tagName) && tag.getParameter() != null) {
						parameters.add(tag.getParameter());
					}
				}
			}
			Collections.sort(parameters);
			result.onResult(parameters);
		}).start();
	}

}
