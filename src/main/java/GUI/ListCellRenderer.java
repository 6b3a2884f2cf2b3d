package GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renderer um S3User in JList-Components korrekt anzeigen zu lassen. 
*
*/
@SuppressWarnings("serial")
public class ListCellRenderer extends DefaultListCellRenderer {
	/**
	 * Point size used for every user's font.
	 */
	private int fontSize;
	
	public ListCellRenderer(int fontSize){
		this.fontSize = fontSize;
	}

	/**
	 * Ueberschriebene Gettermethode
	 * @param list Liste in der der Renderer verwendet wird
	 * @param value Item das in die Liste gerendert werden soll
	 * @param index Index des Items in der Liste
	 * @param isSelected Bestimmt ob das Item markiert werden soll
	 * @param cellHasFocus Bestimmt ob die Cell Focus erlangen soll
	 * @return komponente DefaultListCellRenderer
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		// The renderer component is reused for every row, so the background is reset each time.
		setBackground(Color.WHITE);
		if (value instanceof S3User) {
			S3User user = (S3User)value;
			setForeground(user.getColor());
			setText(" " + user.getNick());
			// Away users are drawn in bold italic.
			if(user.isAway()) {
				setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC,fontSize));
			} else {
				setFont(new Font("Tahoma", Font.PLAIN,fontSize));
			}
			// Cleared first so a reused component does not keep the previous row's tooltip.
			setToolTipText(null);
			if(!user.getAwayMsg().isEmpty()) {
				setToolTipText(user.getAwayMsg());
			}
		}
		
		// The selection colors override the user's own color.
		if(isSelected)
		{
			setBackground(new Color(255, 225, 203));
			setForeground(Color.BLACK);
		}
		
		return this;
	}
}
