/*
 * Binds one Action to both Enter and a left double-click on a list entry, using the list's input
 * and action maps and a mouse listener.
 */
package GUI;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Hilfsmethoden für JLists.
 */
public class ListUtility {
	/**
	 * Enter und Doppelklick auf einen Eintrag führen die Action aus; Quelle des ActionEvents ist
	 * die Liste.
	 */
	public static void addAction(final JList list, final Action action) {
		// Swing gibt bei Tastenbelegungen die Liste als Quelle mit
		list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "listAction");
		// getInputMap returns the focused-component map, so Enter triggers the action only while
		// the list has focus.
		list.getActionMap().put("listAction", action);

		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					// nur ein Doppelklick auf einen Eintrag zählt, nicht auf die freie Fläche darunter
					int index = list.locationToIndex(e.getPoint());
					Rectangle cell = index == -1 ? null : list.getCellBounds(index, index);
					if (cell != null && cell.contains(e.getPoint())) {
						// The event names the list as its source, the same source the key binding
						// passes to the Action.
						action.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, null));
					}
				}
			}
		});
	}
}
