/*
 * Gives each playing player an EditorWeapon when a game is initialised, through a single
 * GameInitEvent listener that forwards to onGameInit. The plugin does nothing on enable or
 * disable. Because it lets anyone choose it, the invite start treats it as a game plugin that an
 * inviter picks by name.
 */
package net.zalnotra.plugin.editor;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.game.GameInitEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

/**
 * Board editor plugin: in games that chose it, each playing player gets an EditorWeapon ("P").
 */
public class PluginEditor extends MinesweeperPlugin implements EventRegistrator {

    public void onGameInit(GameInitEvent event) {
        // Only playing players are looped over, and each gets its own weapon instance bound to
        // that player.
        for (MinesweeperPlayingPlayer player : event.getMap().getPlayingPlayers()) {
            player.giveWeapon(new EditorWeapon(player));
        }
    }

    public void onDisable() {
    }

    public void onEnable() {
    }

    /**
     * Returning true makes the plugin choosable. Invite.startGame then activates it when the
     * inviter named it, or as the default when no choosable plugin was named and it comes first in
     * the server's list.
     */
    public boolean canBeChosenBy(MinesweeperPlayer user) {
        return true;
    }

    public void registerEvents(EventRegister events) {
        events.registerListener(GameInitEvent.class, new Consumer<GameInitEvent>() {
            public void accept(GameInitEvent obj) {
                onGameInit(obj);
            }
        });
    }

}
