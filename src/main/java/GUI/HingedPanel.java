/*
 * Collapsible panel. A clickable header row holds a caption and a [+] or [-] marker, and sits
 * above a content panel that callers fill through getContentPanel. A click on the header flips the
 * content's visibility, then notifies each registered ActionListener of the new state. Hovering
 * shows a line border around the caption, and a background colour set on the panel goes to the
 * inner panels.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Klasse die es erlaubt ein Panel aufzuklappen oder zu schließen
 * 
 */

@SuppressWarnings("serial")
public class HingedPanel extends JPanel {

	/***************** Attributes ****************************/
	private JPanel contentPanel = new JPanel();
	private JPanel controlPanel = new JPanel();
	private JPanel captionPanel = new JPanel();
	private JLabel caption = new JLabel("Erweiterte Einstellungen");
	private JLabel captionSuffix = new JLabel();
	private LineBorder captionPanelBorder = new LineBorder(new Color(122, 138, 153));

	/**
	 * Mirrors the content panel's visibility; only setContentVisible writes it.
	 */
	private boolean isOpened;

	/**
	 * Listeners are notified in the order they were added; one added twice is notified twice.
	 */
	private Vector<ActionListener> actionListenerList = new Vector<ActionListener>();

	/***************** Constructors ****************************/

	public HingedPanel(boolean isOpened, boolean isRightAligned) {
		// Safe to call before initControlPanel, since it only touches the suffix label and the
		// content panel, which the field initializers already created.
		setContentVisible(isOpened);
		initControlPanel(isRightAligned);

		this.setLayout(new BorderLayout());
		this.add(controlPanel, BorderLayout.NORTH);
		this.add(contentPanel, BorderLayout.CENTER);
		this.add(new JSeparator(), BorderLayout.SOUTH);
	}

	public HingedPanel(boolean isOpened) {
		this(isOpened, true);
	}

	/***************** User Methods ****************************/

	/**
	 * Methode wird verwendet um das Panel auf- und zuschließen zu können
	 * 
	 * @param isOpened
	 *            : Blendet die Contentpanels ein oder aus.
	 */
	public void setContentVisible(boolean isOpened) {
		if (isOpened) {
			captionSuffix.setText(" [-]");
			contentPanel.setVisible(true);
		} else {
			captionSuffix.setText(" [+]");
			contentPanel.setVisible(false);
		}

		this.isOpened = isOpened;
	}

	/**
	 * Hilfsmethode zum Initialisieren des ControlPanels
	 * 
	 * @param isRightAligned
	 *            : Beschriftung rechts statt links ausrichten
	 */
	private void initControlPanel(boolean isRightAligned) {
		captionPanel.setLayout(new BorderLayout());
		// The 1-pixel empty border matches the width of the hover LineBorder, so the caption does
		// not shift when the border appears.
		showCaptionPanelBorder(false);

		captionPanel.add(caption, BorderLayout.CENTER);
		if (isRightAligned) {
			captionPanel.add(captionSuffix, BorderLayout.EAST);
		} else {
			captionPanel.add(captionSuffix, BorderLayout.WEST);
		}

		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(new JSeparator(), BorderLayout.NORTH);
		if (isRightAligned) {
			controlPanel.add(captionPanel, BorderLayout.EAST);
		} else {
			controlPanel.add(captionPanel, BorderLayout.WEST);
		}

		// Listens on the whole control row, including the separator and the empty space beside the
		// caption.
		controlPanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Visibility flips first, so listeners see the new state: id 0 with the opened
				// text when it is now open, and id 1 with the closed text when it is now closed.
				setContentVisible(!isOpened);
				for (ActionListener aL : actionListenerList) {
					aL.actionPerformed(new ActionEvent(
							HingedPanel.this,
							(isOpened) ? 0 : 1,
							(isOpened) ? "ContentPanel wurde ge\u00f6ffnet" : "ContentPanel wurde geschlossen"));
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				showCaptionPanelBorder(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				showCaptionPanelBorder(false);
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
		});
	}

	/**
	 * Methode um ein Rahmen bei mouseEvent anzuzeigen
	 * 
	 * @param isVisible
	 *            : Rahmen ein- oder ausblenden
	 */
	private void showCaptionPanelBorder(boolean isVisible) {
		if (isVisible) {
			captionPanel.setBorder(captionPanelBorder);
		} else {
			captionPanel.setBorder(new EmptyBorder(1, 1, 1, 1));
		}
	}

	/**
	 * Hauptüberschrift setzen
	 * 
	 * @param text
	 *            : neue Überschrift
	 */
	public void setCaptionText(String text) {
		caption.setText(text);
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void addActionListener(ActionListener aL) {
		actionListenerList.add(aL);
	}

	@Override
	public void setBackground(Color bg) {
		// JPanel's own setup can call setBackground before these fields exist, and this check
		// skips that call. super is never called, so the outer panel keeps its look-and-feel
		// background.
		if (controlPanel != null) {
			// send background color to the inner panels
			controlPanel.setBackground(bg);
			contentPanel.setBackground(bg);
			captionPanel.setBackground(bg);
		}
	}
}
