/*
 * Caps a Swing document at max characters by trimming inserted or replacing text to the room that
 * is left.
 */
package GUI;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Begrenzt ein Dokument auf höchstens max Zeichen; zu langer Text wird abgeschnitten.
 */
public class DocumentSizeFilter extends DocumentFilter {
	private int max;

	public DocumentSizeFilter(int max) {
		this.max = max;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// The room is the limit minus the current length plus the characters being replaced. For
		// example, max 10, length 8 and replacing 2 characters with "abcde" gives 4, so "abcd"
		// goes in. Math.max keeps the room at 0 when the document is already over the limit.
		int free = Math.max(0, max - fb.getDocument().getLength() + length);
		if (text != null && text.length() > free) {
			text = text.substring(0, free);
		}
		super.replace(fb, offset, length, text, attrs);
	}
}
