/*
 * Shows an error window in front of the lobby GUI. The constructor first disables the main GUI and
 * takes always-on-top away from its current active frame. It then builds an always-on-top frame
 * with an icon label and an OK button, and centres it on the main window. Both OK and closing from
 * the title bar run actionPerformed, which disposes the window, re-enables the GUI and raises the
 * active frame again. Messages longer than forty characters are wrapped into HTML lines.
 */
package GUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Klasse zur Darstellung eines Fehlerdialogs
 * 
 */

@SuppressWarnings("serial")
public class ErrorDialog implements ActionListener {
	/**
	 * Kept so the GUI can be re-enabled and its active frame raised when the dialog closes.
	 */
	private GUI_2 gui;

	private JFrame windowError = new JFrame("S3 Lobby > Error");
	private JButton btnOK = new JButton("OK");
	private JLabel lblErrorMessage = new JLabel();
	private JPanel pnlError = new JPanel();

	/**
	 * Konstruktor
	 * 
	 * @param message
	 *            : Fehlernachricht
	 * @param gui
	 *            : GUI der S3-Lobby
	 */
	public ErrorDialog(String message, GUI_2 gui) {
		// init
		this.gui = gui;

		this.gui.setIcon(windowError);

		// deaktiviere current Acitve-Frame
		if (gui.currentActiveFrame != null) {
			// Leaves this dialog as the only always-on-top window while it is open.
			gui.currentActiveFrame.setAlwaysOnTop(false);
		}

		// deaktiviere Gui-Form
		gui.setEnabled(false);

		// add WindowListener
		windowError.addWindowListener(windowAdapterToCloseErrorDialog);
		windowError.getContentPane().setBackground(Color.white);
		windowError.setAlwaysOnTop(true);
		windowError.setResizable(false);

		/* panel Fehler */
		pnlError.setBackground(new Color(255, 255, 255));
		pnlError.setBorder(BorderFactory.createTitledBorder(null, " Error ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Trebuchet MS italic", Font.BOLD, 17), new Color(200, 200, 200)));

		/* label Fehler */
		lblErrorMessage.setIcon(new ImageIcon(getClass().getResource("/GUI/img/bild.error.png")));
		lblErrorMessage.setHorizontalAlignment(SwingConstants.CENTER);
		// Wrapping inserts <br> tags, so the text is shown as HTML for the breaks to take effect.
		message = convertInHtmlString(message);
		lblErrorMessage.setText("<html>" + message + "</html>");

		/* btn OK */
		btnOK.setText("OK");
		// actionPerformed also runs from the window adapter with a null event, so it must not read
		// the event.
		btnOK.addActionListener(this);
		btnOK.setHorizontalAlignment(SwingConstants.CENTER);

		// The label fills the width from a preferred 296 pixels, and the button sits 143 pixels
		// from the left.
		javax.swing.GroupLayout pnlErrorLayout = new javax.swing.GroupLayout(pnlError);
		pnlError.setLayout(pnlErrorLayout);
		pnlErrorLayout.setHorizontalGroup(pnlErrorLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						pnlErrorLayout
								.createSequentialGroup()
								.addGroup(
										pnlErrorLayout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(
														pnlErrorLayout
																.createSequentialGroup()
																.addContainerGap()
																.addComponent(
																		lblErrorMessage,
																		javax.swing.GroupLayout.DEFAULT_SIZE,
																		296, Short.MAX_VALUE))
												.addGroup(
														pnlErrorLayout.createSequentialGroup()
																.addGap(143, 143, 143)
																.addComponent(btnOK)))
								.addContainerGap()));
		// The label height is fixed at 70 pixels whatever the number of wrapped lines.
		pnlErrorLayout.setVerticalGroup(pnlErrorLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						pnlErrorLayout
								.createSequentialGroup()
								.addComponent(lblErrorMessage, javax.swing.GroupLayout.PREFERRED_SIZE,
										70, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(btnOK).addGap(29, 29, 29)));

		// Layout
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(windowError.getContentPane());
		windowError.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(pnlError, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap(
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// The panel height is fixed at 161 pixels.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(pnlError, javax.swing.GroupLayout.PREFERRED_SIZE, 161,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap(
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// show
		windowError.pack();
		// Positioned after pack so that centring uses the final size.
		windowError.setLocationRelativeTo(gui.getMainWindow());
		windowError.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// schließe Error-Window
		windowError.setVisible(false);
		windowError.dispose();

		// activate GUI
		gui.setEnabled(true);
		if (gui.currentActiveFrame != null) {
			gui.currentActiveFrame.setAlwaysOnTop(true);
			// Setting always-on-top to true and then false raises the active frame again without
			// leaving it pinned.
			gui.currentActiveFrame.setAlwaysOnTop(false);
		}
	}

	/**
	 * Closing by the window's title bar does what OK does.
	 */
	private WindowAdapter windowAdapterToCloseErrorDialog = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent evt) {
			// Field initializers run before the constructor body, so this adapter exists when the
			// constructor registers it, although it is declared below.
			actionPerformed(null);
		}
	};

	/**
	 * Methode zur Konvertierung einer Nachricht in html-format fuer schoenes
	 * label
	 * 
	 * @param message
	 *            Nachricht
	 * @return String html-message
	 */
	private String convertInHtmlString(String message) {
		// Only messages over 40 characters are wrapped; shorter ones come back unchanged.
		final int maxLength = 40;
		String[] splittedMessage = null;
		// nur wenn message groesser maxLength soll so etwas aehnliches wie ein
		// Block generiert werden
		if (message.length() > maxLength) {
			// nachricht splitten
			splittedMessage = message.split(" ");
			// A message of only spaces splits into an empty array and is returned as it is.
			if (splittedMessage.length <= 0) {
				return message;
			}

			// reset msg to " "
			message = " ";

			// den uebergebenen String in HTML STring konvertieren
			int countRows = 1;
			for (int i = 0; i < splittedMessage.length; i++) {
				// The whole accumulated string is measured, including the leading space and
				// earlier "<br>" tags, against 40 times the row count. Example: with 38 characters
				// on row 1, the word "error" gives 43 > 40, so "error" starts row 2.
				if ((message + splittedMessage[i]).length() > (maxLength * countRows)) {
					message += "<br>" + splittedMessage[i] + " ";
					countRows++;
				} else {
					message += splittedMessage[i] + " ";
				}
			}
		}

		// Wrapped results keep a leading space and a trailing space.
		return message;
	}
}
