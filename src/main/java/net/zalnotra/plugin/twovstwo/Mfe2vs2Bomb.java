/*
 * Restricts the bomb weapon to players whose team trails. allowedUse reads the per-team totals
 * from TwoVsTwo and defers to the parent bomb rules only when some team's total is strictly higher
 * than the player's own.
 */
package net.zalnotra.plugin.twovstwo;

import java.util.Map;
import java.util.Map.Entry;

import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.classic.BombWeapon;

public class Mfe2vs2Bomb extends BombWeapon {

    public Mfe2vs2Bomb() {
        super(1);
    }
    
    /**
     * Ties are refused, because the player's own team never exceeds itself: with totals 5 and 5
     * the loop finds no larger value and returns false.
     */
    @Override
    public boolean allowedUse(MinesweeperPlayingPlayer player) {
        Map<Integer, Integer> scores = TwoVsTwo.getTeamScores(player.getMap());
        int team = TwoVsTwo.getTeam(player);
        for (Entry<Integer, Integer> ee : scores.entrySet()) {
            if (ee.getValue() == null)
                throw new AssertionError("ee value is null for key " + ee.getKey());
            
            if (team > 1)
                throw new AssertionError("team is " + team);
            
            if (scores.get(team) == null)
                throw new AssertionError("team score is null: " + team);
            
            // The bomb may only be used by a team that is behind
            if (ee.getValue() > scores.get(team))
                return super.allowedUse(player);
        }
        return false;
    }

}
