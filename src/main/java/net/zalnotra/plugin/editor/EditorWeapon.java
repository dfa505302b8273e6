/*
 * Lets a player edit the board through a palette drawn in one row. setEditorFields paints numbers
 * 0–8 in columns 0–8, then a mine, a blocked field and an unclicked field in columns 9–11, on the
 * palette row. It also blocks the neighboring row on the side toward the board's center. useAt
 * either reads a palette click into the selected* fields or applies the stored selection to the
 * clicked field. Both branches share those fields, and editorFields records what was painted so it
 * can be restored on the next repaint.
 */
package net.zalnotra.plugin.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zalnotra.minesweeper.api.FieldInfo;
import net.zalnotra.minesweeper.api.FieldType;
import net.zalnotra.minesweeper.game.MinesweeperField;
import net.zalnotra.minesweeper.game.MinesweeperMove;
import net.zalnotra.minesweeper.game.MinesweeperPlayingPlayer;
import net.zalnotra.minesweeper.weapons.BaseWeapon;

public class EditorWeapon extends BaseWeapon {

	private static final int POS_MINE = 9;
	private static final int POS_BLOCKED = 10;
	private static final int POS_UNCLICKED = 11;

	/**
	 * Until a palette pick is made, the type is null, the value is 0 and the mine flag is false.
	 * Applying that state writes value 0 and takes the non-blocked, non-unclicked path.
	 */
	private FieldType selectedFieldType;
	private int selectedValue;
	private boolean selectedIsMine;

	private List<MinesweeperField> editorFields = new ArrayList<>();

	private final MinesweeperPlayingPlayer player;
	private int editorRow;

	public EditorWeapon(MinesweeperPlayingPlayer player) {
		this.player = player;
		setEditorFields(0);
	}

	public void setEditorFields(int row) {
		this.editorRow = row;
		// Before repainting, each previously painted field is resent with its real info, which
		// restores it on this player's client. Clients where isClientFlash is true receive it a
		// second time.
		for (MinesweeperField field : editorFields) {
			field.sendInfoToPlayer(player);
			if (player.getPlayer().isClientFlash()) {
				field.sendInfoToPlayer(player);
			}
		}
		editorFields.clear();

		for (int i = 0; i < player.getMap().getFieldWidth(); i++) {
			MinesweeperField field = player.getMap().getPosition(i, row);
			// A column past 11 is still added to editorFields, but nothing is sent for it.
			if (i <= 8) {
				player.getPlayer().sendFieldInfo(field, new FieldInfo(i));
			} else {
				if (i == POS_MINE)
					player.getPlayer().sendFieldInfo(field, FieldInfo.VISIBLE_MINE);
				if (i == POS_BLOCKED)
					player.getPlayer().sendFieldInfo(field, FieldInfo.BLOCKED);
				if (i == POS_UNCLICKED)
					player.getPlayer().sendFieldInfo(field, FieldInfo.UNCLICKED);
			}
			editorFields.add(field);
		}

		// Picks the guard row toward the center. With height 16, row 0 guards row 1, while row 15
		// guards row 14 because 15 < 8 is false.
		if (row < player.getMap().getFieldHeight() / 2) {
			row++;
		} else {
			row--;
		}

		for (int i = 0; i < player.getMap().getFieldWidth(); i++) {
			MinesweeperField field = player.getMap().getPosition(i, row);
			player.getPlayer().sendFieldInfo(field, FieldInfo.BLOCKED);
			editorFields.add(field);
		}
	}

	@Override
	public int getUsesRemaining() {
		return -1;
	}

	@Override
	public String getWeaponType() {
		return "P";
	}

	@Override
	public boolean canUse(MinesweeperPlayingPlayer user) {
		return true;
	}

	@Override
	public boolean canUseAt(MinesweeperPlayingPlayer user, MinesweeperField field) {
		return true;
	}

	@Override
	public Collection<MinesweeperField> getFieldsAffected(MinesweeperPlayingPlayer user, MinesweeperField field) {
		ArrayList<MinesweeperField> result = new ArrayList<>();
		result.add(field);
		return result;
	}

	@Override
	public boolean useAt(MinesweeperMove moveInfo) {
		if (!this.canUseAt(moveInfo.getPlayer(), moveInfo.getMovePosition())) {
			return false;
		}

		// A click is a selection if it hits either painted row or any field on the palette's y. If
		// it hit the guard row, the palette is mirrored to the opposite edge before the click's x
		// is read. For example, with height 16 and editorRow 0, it moves to row 15.
		if (this.editorFields.contains(moveInfo.getMovePosition()) || this.editorRow == moveInfo.getMovePosition().getY()) {
			// new selection (or fixing the row) - make sure to change the row
			// set so that we don't select something outside the area
			if (moveInfo.getMovePosition().getY() != editorRow) {
				setEditorFields(player.getMap().getFieldHeight() - this.editorRow - 1);
			}
			// The column decides everything: x=3 gives value 3, no mine and type CLICKED. x=10
			// gives value -1, no mine and type BLOCKED.
			selectedValue = moveInfo.getMovePosition().getX();
			if (selectedValue > 8) {
				selectedValue = -1;
			}
			selectedIsMine = moveInfo.getMovePosition().getX() == POS_MINE;
			selectedFieldType = moveInfo.getMovePosition().getX() == POS_BLOCKED ? FieldType.BLOCKED : moveInfo
					.getMovePosition().getX() == POS_UNCLICKED ? FieldType.UNCLICKED : FieldType.CLICKED;
			player.getPlayer().sendChat(
					"Changed selection: "
							+ String.format("%d %s %s", selectedValue, selectedIsMine, this.selectedFieldType));
			return true;
		}

		// modification
		for (MinesweeperField field : this.getFieldsAffected(moveInfo.getPlayer(), moveInfo.getMovePosition())) {
			// The blocked flag is rewritten on every edit. UNCLICKED inactivates the field and
			// leaves its mine flag alone, while every other type sets the mine flag. A value of 0
			// or more is written and activated. Non-unclicked types are then activated with the
			// move, and the result is sent to all players.
			field.setBlocked(this.selectedFieldType == FieldType.BLOCKED);
			if (this.selectedFieldType == FieldType.UNCLICKED) {
				field.inactivate();
			} else {
				field.setMine(this.selectedIsMine);
			}
			if (this.selectedValue >= 0) {
				field.setValue(this.selectedValue);
				field.activate();
			}
			if (this.selectedFieldType != FieldType.UNCLICKED) {
				field.activate(moveInfo);
			}

			field.sendInfoToPlayers();
		}
		return true;
	}

	@Override
	public void resetUsage() {
		// Puts the palette back on row 0 and restores the fields painted before.
		this.setEditorFields(0);
	}

}
