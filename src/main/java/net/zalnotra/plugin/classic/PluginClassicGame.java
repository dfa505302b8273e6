/*
 * Supplies the classic game rules as a plugin. registerEvents binds the expander rule to
 * after-move events, mine reveal to game end, the classic neighbor set to pre-generation, standard
 * weapons to game init, and the plugin itself to invite pre-start. onEnable also registers the
 * three rule objects through registerListener. As an invite listener, the plugin marks any invite
 * whose chosen plugins do not include it as unrated. Any player may choose it.
 */
package net.zalnotra.plugin.classic;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.classic.DefaultExpanderRule;
import net.zalnotra.minesweeper.classic.EndShowMines;
import net.zalnotra.minesweeper.classic.StandardNeighbors;
import net.zalnotra.minesweeper.classic.StandardWeapons;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.game.GameEndedEvent;
import net.zalnotra.minesweeper.events.game.GameInitEvent;
import net.zalnotra.minesweeper.events.game.GamePreGenerateEvent;
import net.zalnotra.minesweeper.events.game.PlayerAfterMoveEvent;
import net.zalnotra.minesweeper.events.invites.InvitePreStartEvent;
import net.zalnotra.minesweeper.functional.Consumer;

public class PluginClassicGame extends MinesweeperPlugin implements EventRegistrator, Consumer<InvitePreStartEvent> {

	public void onDisable() {
	}

	public void onEnable() {
		registerListener(new DefaultExpanderRule());
		registerListener(new EndShowMines());
		registerListener(new StandardWeapons());
	}

	@Override
	public void accept(InvitePreStartEvent event) {
		// if this plugin is not in the list of chosen plugins, set the game to
		// be unrated
		for (MinesweeperPlugin plugin : event.getInvite().getPlugins()) {
			// Plugins are matched by simple name rather than by instance, so any plugin reporting
			// the same simple name counts as this one. Null entries in the list are skipped.
			if (plugin != null && plugin.getSimpleName().contentEquals(getSimpleName())) {
				return;
			}
		}

		// Reached only when no entry matched, which includes an empty plugin list.
		event.getInvite().setRating(false);

	}

	public boolean canBeChosenBy(MinesweeperPlayer player) {
		return true;
	}

	@Override
	public void registerEvents(EventRegister events) {
		events.registerListener(PlayerAfterMoveEvent.class, new DefaultExpanderRule());
		events.registerListener(GameEndedEvent.class, new EndShowMines());
		events.registerListener(GamePreGenerateEvent.class, StandardNeighbors.classicNeighbors);
		events.registerListener(GameInitEvent.class, new StandardWeapons());
		events.registerListener(InvitePreStartEvent.class, this);
	}

}
