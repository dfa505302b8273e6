// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

public enum FieldType {
	CLICKED, BLOCKED, UNCLICKED
}
