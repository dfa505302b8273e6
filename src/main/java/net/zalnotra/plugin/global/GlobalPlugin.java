/*
 * Provides server-wide behavior that players cannot choose (canBeChosenBy is false).
 * registerEvents sends game-ended, login and invite-game-ended events, through anonymous
 * consumers, to methods that announce results, greet players and offer rematches. onEnable
 * registers the plugin itself and a DonutHandler as listeners, and the @Command methods handle
 * chat commands such as AI delay, game tags and a board dump. The only state is a Random instance
 * used for rematch chances.
 */
package net.zalnotra.plugin.global;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.events.Command;
import net.zalnotra.minesweeper.events.EventListener;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.game.GameEndedEvent;
import net.zalnotra.minesweeper.events.invites.InviteGameEndedEvent;
import net.zalnotra.minesweeper.events.player.PlayerCommandEvent;
import net.zalnotra.minesweeper.events.player.PlayerLoginEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.GameTag;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperGame;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class GlobalPlugin extends MinesweeperPlugin implements EventListener, EventRegistrator {

	private Random random = new Random();
	
	public void aiInviteOnGameEnd(InviteGameEndedEvent event) {
		// only two-player games are considered
		if (event.getGame().getPlayingPlayers().size() != 2) {
			return;
		}
		// if there is only one AI in a 2-player game, maybe an invite for the same AI should be sent?
		int ais = 0;
		for (MinesweeperPlayingPlayer pp : event.getGame().getPlayingPlayers()) {
			if (pp.isAI()) 
				ais++;
		}
		if (ais != 1) {
			return; // AI count is not ONE there was no AI or two AIs playing against each other
		}

		// nextBoolean is false about half the time, and in that case no invite is sent.
		if (!random.nextBoolean())
			return; // 50% chance that there is no invite
		
		MinesweeperPlayer ai = null;
		MinesweeperPlayer human = null;
		// The AI and the human are picked from getPlayers as the first of each kind, in list
		// order.
		for (MinesweeperPlayer pp : event.getGame().getPlayers()) {
			if (pp.isAI()) {
				ai = pp;
				break;
			}
		}
		for (MinesweeperPlayer pp : event.getGame().getPlayers()) {
			if (pp.isAI() == false) {
				human = pp;
				break;
			}
		}

		// The rematch reuses the finished game's active plugins by simple name. The AI creates it
		// with autostart and sends it to the human.
		List<MinesweeperPlugin> plugins = event.getGame().getActivePlugins();
		List<String> plugs = new ArrayList<>(plugins.size());
		for (MinesweeperPlugin plugin : plugins) {
			plugs.add(plugin.getSimpleName());
		}
		ai.createInvitation(plugs.toArray(new String[plugs.size()])).autostart().sendInvite(human);		
	}

	@Command(command = "delay",
		help = "Check or change the AI delay in the game",
		requiredPermission = "DONATOR")
	public void delay(PlayerCommandEvent event) {
		event.getGame().sendChatMessage(event.getServer().getServerPlayer(), "Current AI delay is " + event.getGame().getAIDelay());
		// getParameterInt falls back to -1 when no parameter is given, which only reports the
		// current delay. Any other value below 10000 is applied, so "/delay 500" sets 500 and
		// "/delay 20000" only reports.
		int delay = event.getParameterInt(0, -1);
		if (delay != -1 && delay < 10000) {
			event.getGame().setAIDelay(delay);
			event.getGame().sendChatMessage(event.getServer().getServerPlayer(), "Changed AI delay to " + delay);
		}
	}

	@Command(command = "tag",
		help = "/tag (tagname) (optional: parameter) -- Add a tag in the beginning of a game which will make it easier"
			 + " to find later. See http://stats.game.example/tags?tagtype=before for a list of available tags")
	public void tagCommand(PlayerCommandEvent event) {
		if (event.getGame() == null) {
			event.getPlayer().sendChatBy("You may only use the /tag-command while playing a game",
					event.getServer().getServerPlayer());
			return;
		}
		
		// The caller must be playing the same game object that the event refers to. Being attached
		// to the event alone is not enough.
		if (event.getPlayer().getPlayingGame() == event.getGame()) {
			MinesweeperGame game = event.getGame();
			// Tags are accepted while the click count is 10 or less, so the 11th click closes
			// tagging.
			if (game.getClickCount() > 10) {
				event.getPlayer().sendChatBy("Too late to add tags to this game. Tags can only be added during the first 10 moves",
						event.getServer().getServerPlayer());
				return;
			}
			try {
				// Parameter 0 is the tag name and parameter 1 its optional number. If parsing
				// fails, including when parameter 1 is missing, the tag is stored with a null
				// parameter instead.
				int param = Integer.parseInt(event.getParameter(1));
				event.getGame().addTag(new GameTag(GameTag.TagType.BEFORE, event.getGame(), event.getParameter(0), param, event.getPlayer()));
			}
			catch (NumberFormatException e) {
				event.getGame().addTag(new GameTag(GameTag.TagType.BEFORE, event.getGame(), event.getParameter(0), null, event.getPlayer()));
			}
		}
		else {
			event.getPlayer().sendChatBy("You may only use the /tag-command while playing a game",
					event.getServer().getServerPlayer());
		}
	}

	public void onPlayerLogin(PlayerLoginEvent event) {
		event.getPlayer().sendChat("Welcome to Minesweeper Flags Extreme! To see a list of commands, write /help in the chat.");
		if (event.getPlayer().getServer().hasDatabaseConnection() == false) {
			event.getPlayer().sendChat("The server currently does not have a database connection. " +
					"Games that you play will NOT be stored in the database and cannot be resumed if all players leave the game.", 0xFF8080);
		}
	}
	
	@Command(command = "brasil",
			help = "Instructions in portuguese")
	public void onBrasil(PlayerCommandEvent event) {
		event.getPlayer().sendChat("Duplo click em qualquer jogador, ou selecione ele e pressione a tecla de desafio ('Invite'), para convid\ufffd-lo a jogar com voc\ufffd");
		event.getPlayer().sendChat("use o bot\ufffdo 'jogar com qualquer pessoa' ('Play with anyone') se voc\ufffd n\ufffdo se interessar com quem vai jogar. Voc\ufffd ficar\ufffd emparelhado com o pr\ufffdximo que pressionar esse but\ufffdo, quem quer que seja.");
		event.getPlayer().sendChat("Se voc\ufffd quiser ficar no chat, mas n\ufffdo quiser jogar, voc\ufffd pode acionar o 'rejeitar automaticamente qualquer convite' (Auto-Reject any play requests). Isso ir\ufffd rejeitar automaticamente qualquer convite que voc\ufffd tenha recebido");
		event.getPlayer().sendChat("Qualquer jogo marcado com asterisco na lista pode ser continuado a partir de um duplo- clique no jogo");
		event.getPlayer().sendChat("N\ufffdo desista se seu advers\ufffdrio n\ufffdo joga! Se seu advers\ufffdrio nao jogar em tr\ufffds dias voc\ufffd vencer\ufffd!");
	}
	
	@Command(command = "g",
			help = "See what the server sees. Inside game only.",
			requiredPermission = "ADMIN")
	public void onSeeBoard(PlayerCommandEvent event) {
		// Dumps the server's view of the game: each player's index, name and score, then the board
		// one row per chat line, then the mines left.
		if (event.getPlayer().isInGame()) {
			MinesweeperGame game = event.getPlayer().getGame();
			if (game == null) {
				return;
			}
			for (MinesweeperPlayingPlayer player : game.getPlayingPlayers()) {
				event.getPlayer().sendChat("Player " + player.getIndex() + ": " + player.getName() + " (" + player.getScore() + ")");
			}
			
			String str = "";
			for (MinesweeperField mf : game.getIteration()) {
				// A new line starts at every field whose x is 0, so the first line sent is empty.
				// Clicked mines show "*", clicked fields show their value, and unclicked fields
				// show a space, so a row might read "1* 2".
				if (mf.getX() == 0) {
					event.getPlayer().sendChat(str);
					str = "";
				}
				str = str + (mf.isClicked() ? mf.isMine() ? "*" : mf.getValue() : " ");
			}
			// Sends the last row, which the loop never flushes.
			event.getPlayer().sendChat(str);
			event.getPlayer().sendChat("Mines left: " + game.getMinesLeft());
		}
	}
	
	@Command(command = "bubu",
			help = "The good old bubu-command.")
	public void onServerBubu(PlayerCommandEvent event) {
		// A caller that is not the server triggers a broadcast naming them, while the server's own
		// call broadcasts a fixed line.
		if (!event.getPlayer().isServer()) {
			event.getPlayer().getServer().broadcastChat(event.getPlayer().getName() + " used the BUBU-command. Although it has no boolean yet, it's just here because Pelle wants it - whatever it does.");
			return;
		}
		event.getPlayer().getServer().broadcastChat("#Server is bubuing all day long!");
	}

	@Command(command = "say",
			help = "")
	public void onServerSay(PlayerCommandEvent event) {
		// Callers other than the server are ignored with no reply.
		if (!event.getPlayer().isServer()) {
			return;
		}
		event.getPlayer().getServer().broadcastChat(event.getFullCommand());
	}
	
	@Command(command = "me",
		help = "Do something",
		requiredPermission = "TESTER")
	public void command_me(PlayerCommandEvent event) {
		String message = event.getPlayer().getName() + " " + event.getFullCommand();
		event.getPlayer().getServer().broadcastChat(message);
	}

	public void onGameEnded(GameEndedEvent event) {
		if (event.getGame() == null) {
			return;
		}
		
		// Players are read from the event's map, not its game, and joined as "name (score)"
		// separated by commas.
		List<MinesweeperPlayingPlayer> players = event.getMap().getPlayingPlayers();
		String str = "Game " + event.getGame().getGameID() + " has ended. ";
		String playerString = "";
		for (MinesweeperPlayingPlayer player : players) {
			if (!playerString.isEmpty()) {
				playerString += ", ";
			}
			playerString += player.getName() + " (" + player.getScore() + ")";
		}
		event.getGame().getServer().broadcastChat(str + playerString);
	}

	public void onDisable() {
	}

	public void onEnable() {
		this.registerListener(this);
		this.registerListener(new DonutHandler());
	}

	public boolean canBeChosenBy(MinesweeperPlayer player) {
		return false;
	}

	@Override
	public void registerEvents(EventRegister events) {
		// Each anonymous consumer only forwards to the matching public handler method.
		events.registerListener(GameEndedEvent.class, new Consumer<GameEndedEvent>() {
			@Override
			public void accept(GameEndedEvent gameEndedEvent) {
				onGameEnded(gameEndedEvent);
			}
		});
		events.registerListener(PlayerLoginEvent.class, new Consumer<PlayerLoginEvent>() {
			@Override
			public void accept(PlayerLoginEvent playerLoginEvent) {
				onPlayerLogin(playerLoginEvent);
			}
		});
		events.registerListener(InviteGameEndedEvent.class, new Consumer<InviteGameEndedEvent>() {
			@Override
			public void accept(InviteGameEndedEvent inviteGameEndedEvent) {
				aiInviteOnGameEnd(inviteGameEndedEvent);
			}
		});
	}
	
}
