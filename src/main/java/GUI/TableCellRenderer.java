/*
 * Shows cells of the open-games table in dark gray text. The alignment is chosen by the model
 * column, so a column the user drags elsewhere keeps its alignment.
 */
package GUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer für die Spalten Map, Players und Amaz der Tabelle der offenen Spiele.
 */
@SuppressWarnings("serial")
public class TableCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets the text, font, background and selection colors first, so the
		// foreground set next overrides its selection foreground too.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setForeground(Color.DARK_GRAY);
		// Map linksbündig, Players und Amaz zentriert
		setHorizontalAlignment(table.convertColumnIndexToModel(column) == 1 ? LEFT : CENTER);
		// Swing paints this single reused component once per cell, so every property that varies
		// must be set again on each call.
		return this;
	}
}
