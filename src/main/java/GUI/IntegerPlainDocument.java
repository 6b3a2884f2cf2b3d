/*
 * Accepts an insertion only when every character is a digit. A single non-digit, as in pasting
 * "12a", drops the whole string, while an empty string still passes.
 */
package GUI;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dokument für Eingabefelder, das nur Ziffern annimmt.
 */
@SuppressWarnings("serial")
public class IntegerPlainDocument extends PlainDocument {
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Text mit anderen Zeichen als Ziffern wird ganz verworfen
		if (str != null && str.matches("[0-9]*")) {
			super.insertString(offs, str, a);
		}
	}
}
