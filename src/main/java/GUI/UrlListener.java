package GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Öffnet eine im Chat angeklickte Webadresse im Browser.
 */
public class UrlListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		JTextComponent pane = (JTextComponent) e.getSource();
		// The source must be a JTextComponent, or the cast throws; a negative offset means the
		// point maps to no text.
		int pos = pane.viewToModel(e.getPoint());
		if (pos < 0) {
			return;
		}
		Document document = pane.getDocument();
		String text;
		try {
			text = document.getText(0, document.getLength());
		} catch (BadLocationException ex) {
			return;
		}
		// das Wort unter dem Klick, begrenzt durch Leerraum
		int start = Math.min(pos, text.length());
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		int end = pos;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		// Empty when the click lands on whitespace, because start and end then meet at the same
		// offset.
		if (start >= end) {
			return;
		}
		String word = text.substring(start, end);
		String lower = word.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			GUI_2.openURL(word);
		} else if (lower.startsWith("www.")) {
			GUI_2.openURL("http://" + word);
		}
	}
}
