// Stand-in for the game server, which is not in this repository (see README).
package net.zalnotra.minesweeper.api;

/** How one field is shown to a player; the console draws it as one character. */
public class FieldInfo {

	public static final FieldInfo VISIBLE_MINE = new FieldInfo().setMine(true);
	public static final FieldInfo BLOCKED = new FieldInfo().setFieldType(FieldType.BLOCKED);
	public static final FieldInfo UNCLICKED = new FieldInfo().setFieldType(FieldType.UNCLICKED);

	private boolean mine;
	private FieldType type = FieldType.CLICKED;
	private int value;

	public FieldInfo() {
	}

	public FieldInfo(int value) {
		this.value = value;
	}

	public FieldInfo setMine(boolean mine) {
		this.mine = mine;
		return this;
	}

	public FieldInfo setFieldType(FieldType type) {
		this.type = type;
		return this;
	}

	/** The console draws no highlight. */
	public FieldInfo setHighlight(boolean highlight) {
		return this;
	}

	public FieldInfo setValue(int value) {
		this.value = value;
		return this;
	}

	/** '.' closed, '#' blocked, '*' a mine, else the number. */
	@Override
	public String toString() {
		return type == FieldType.UNCLICKED ? "." : type == FieldType.BLOCKED ? "#" : mine ? "*" : String.valueOf(value);
	}

}
