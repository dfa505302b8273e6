/*
 * Tallies two-player game outcomes per player and per opponent. saveResult takes the two playing
 * players of one finished game. For each of them, it records a game against the other and a win
 * when that other did not finish in position 1. Keys are player names, or name@index when
 * separateIndex is set, so an AI playing itself gets two records.
 */
package net.zalnotra.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;

public class GameResults1v1 {
	
	public class PlayerResults {
		private PlayerResults() {}
		
		private Map<String, Integer> wins = new HashMap<>();
		private Map<String, Integer> totalGames = new HashMap<>();
		
		public void addResult(MinesweeperPlayingPlayer opponent) {
			// A win counts when the opponent's result position is not 1. A change of 0 still
			// creates the key, so getKeys lists every opponent. Example: A first and B second
			// gives A wins[B]=1 and total 1, and B wins[A]=0 and total 1.
			mapChange(wins, opponent, opponent.getResultPosition() == 1 ? 0 : 1);
			mapChange(totalGames, opponent, 1);
		}
		
		public int getWins(String key) {
			return wins.get(key) == null ? 0 : wins.get(key);
		}
		
		public int getTotal(String key) {
			return totalGames.get(key) == null ? 0 : totalGames.get(key); 
		}
		
		/**
		 * Win share is wins divided by games; for example, 3 wins in 4 games gives 0.75.
		 */
		public double getPercent(String key) {
			return (double) this.getWins(key) / this.getTotal(key); 
		}
		
		public Set<String> getKeys() {
			return this.wins.keySet();
		}
		
		private void mapChange(Map<String, Integer> map, MinesweeperPlayingPlayer opponent, int change) {
			Integer oldValue = map.get(key(opponent));
			if (oldValue == null)
				oldValue = 0;
			map.put(key(opponent), oldValue + change);
		}
	}
	
	private Map<String, PlayerResults> scores = new HashMap<>();
	private final boolean separateIndex;
	
	public GameResults1v1(boolean separateIndex) {
		this.separateIndex = separateIndex;
	}
	
	public Map<String, PlayerResults> getResults() {
		// Returns a copy of the map, so callers cannot change which players are listed. The
		// PlayerResults objects inside are shared.
		return new HashMap<>(scores);
	}
	
	public void saveResult(List<MinesweeperPlayingPlayer> pplayers) {
		// Exactly two players are required, and any other count throws.
		if (pplayers.size() != 2)
			throw new UnsupportedOperationException("Method only works for 2 players");
		
		for (MinesweeperPlayingPlayer pp1 : pplayers) {
			if (!scores.containsKey(this.key(pp1))) {
				scores.put(this.key(pp1), new PlayerResults());
			}
			
			PlayerResults result = scores.get(this.key(pp1));
			for (MinesweeperPlayingPlayer pp2 : pplayers) {
				if (pp1 == pp2)
					continue;
				result.addResult(pp2);
			}
		}
	}

	private String key(MinesweeperPlayingPlayer pp) {
		return this.separateIndex ? pp.getName() + "@" + pp.getIndex() : pp.getName(); 
	}
	
}
