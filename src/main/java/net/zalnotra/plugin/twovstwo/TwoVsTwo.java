/*
 * Groups players into two teams by index parity, so indices 0 and 2 form team 0 and indices 1 and
 * 3 form team 1. At game start every player gets a click weapon and the team-gated bomb. Mines
 * revealed by a team's second member are credited again to its first member. The usual elimination
 * check is replaced by a rule that ends the game once one team's combined score reaches half the
 * mines.
 */
package net.zalnotra.plugin.twovstwo;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import net.zalnotra.minesweeper.api.MinesweeperPlayer;
import net.zalnotra.minesweeper.api.MinesweeperPlugin;
import net.zalnotra.minesweeper.classic.DefaultExpanderRule;
import net.zalnotra.minesweeper.classic.EndShowMines;
import net.zalnotra.minesweeper.classic.StandardNeighbors;
import net.zalnotra.minesweeper.classic.StandardWeapons;
import net.zalnotra.minesweeper.events.EventRegister;
import net.zalnotra.minesweeper.events.EventRegistrator;
import net.zalnotra.minesweeper.events.game.FieldActivatedEvent;
import net.zalnotra.minesweeper.events.game.GameEndedEvent;
import net.zalnotra.minesweeper.events.game.GameInitEvent;
import net.zalnotra.minesweeper.events.game.GamePreGenerateEvent;
import net.zalnotra.minesweeper.events.game.PlayerAfterMoveEvent;
import net.zalnotra.minesweeper.events.game.PlayerEliminateCheckEvent;
import net.zalnotra.minesweeper.functional.Consumer;
import net.zalnotra.minesweeper.game.MinesweeperMap;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.classic.ClickWeapon;

public class TwoVsTwo extends MinesweeperPlugin implements EventRegistrator {
    private static final int NUM_TEAMS = 2;

    public void onGameInit(GameInitEvent event) {
        for (MinesweeperPlayingPlayer player : event.getMap().getPlayingPlayers()) {
            player.giveWeapon(new ClickWeapon());
            player.giveWeapon(new Mfe2vs2Bomb());
        }
    }
    
    public void onFieldActivated(FieldActivatedEvent event) {
        if (event.getField() == null)
            return;
        if (!event.getField().isMine())
            return;
        MinesweeperPlayingPlayer player = event.getPlayingPlayer();
        if (player == null)
            return;
        // Mines found by the second player of a team are credited to the team's first player
        if (player.getIndex() >= NUM_TEAMS) {
            event.getField().activate(event.getMap().getPlayingPlayers().get(player.getIndex() % NUM_TEAMS));
            event.getField().sendInfoToPlayers();
        }
    }

    /**
     * Seeds both team keys with 0 so each team is present even with no players, then adds each
     * player's score to its team. Scores 3, 2, 1, 4 for indices 0 to 3 give team 0 a total of 4
     * and team 1 a total of 6.
     */
    public static Map<Integer, Integer> getTeamScores(MinesweeperMap map) {
        Map<Integer, Integer> teamScores = new HashMap<Integer, Integer>();
        for (int i = 0; i < NUM_TEAMS; i++) {
            teamScores.put(i, 0);
        }
        for (MinesweeperPlayingPlayer pp : map.getPlayingPlayers()) {
            teamScores.put(getTeam(pp), teamScores.get(getTeam(pp)) + pp.getScore());
        }
        
        return teamScores;
    }

    public static int getTeam(MinesweeperPlayingPlayer pp) {
        return pp.getIndex() % NUM_TEAMS;
    }
    
    /**
     * Cancels the standard elimination check every time. Then, for each team whose total is at
     * least half the mine count (10 mines need 5.0), it eliminates every opposing player not yet
     * eliminated and announces the team under its first player's name. It also eliminates every
     * player at index 2 or above, so only the first members remain.
     */
    public void onElimination(PlayerEliminateCheckEvent event) {
        event.setCancelled(true);
        Map<Integer, Integer> teamScores = getTeamScores(event.getMap());
        for (Entry<Integer, Integer> ee : teamScores.entrySet()) {
            if (ee.getValue() >= event.getMap().getMinesCount() / 2.0) {
                for (MinesweeperPlayingPlayer pp : event.getMap().getPlayingPlayers()) {
                    if (getTeam(pp) != ee.getKey() && !pp.isEliminated())
                        pp.eliminateLoss();
                }
                if (event.getGame() != null)
                    event.getGame().sendChatMessage("Team " + event.getMap().getPlayingPlayers().get(ee.getKey()).getName() + " won with a total of " + ee.getValue());
                for (MinesweeperPlayingPlayer pp : event.getMap().getPlayingPlayers()) {
                    if (pp.getIndex() >= NUM_TEAMS)
                        pp.eliminateLoss();
                }
            }
        }
    }
    
    public void onDisable() {
    }

    public void onEnable() {
        registerListener(new DefaultExpanderRule());
        registerListener(new EndShowMines());
    }
    
    public boolean canBeChosenBy(MinesweeperPlayer user) {
        return true;
    }

    /**
     * Wraps the plugin's own handlers in anonymous consumers. It also adds classic neighbour
     * generation, expansion after each move, mine reveal at game end and the standard weapons, the
     * last on the same game init event as onGameInit.
     */
    public void registerEvents(EventRegister events) {
        events.registerListener(GameInitEvent.class, new Consumer<GameInitEvent>() {
            public void accept(GameInitEvent obj) {
                onGameInit(obj);
            }
        });
        events.registerListener(FieldActivatedEvent.class, new Consumer<FieldActivatedEvent>() {
            public void accept(FieldActivatedEvent obj) {
                onFieldActivated(obj);
            }
        });
        events.registerListener(PlayerEliminateCheckEvent.class, new Consumer<PlayerEliminateCheckEvent>() {
            public void accept(PlayerEliminateCheckEvent obj) {
                onElimination(obj);
            }
        });

        events.registerListener(GamePreGenerateEvent.class, StandardNeighbors.classicNeighbors);
        events.registerListener(PlayerAfterMoveEvent.class, new DefaultExpanderRule());
        events.registerListener(GameEndedEvent.class, new EndShowMines());
        events.registerListener(GameInitEvent.class, new StandardWeapons());
    }

}
