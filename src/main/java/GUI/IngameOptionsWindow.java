/*
 * Shows the autosave flag, the autosave minutes and the tool-storing flag, all filled from
 * settlersLobby.config by updateView. With writeAtOnce set, listeners write each change straight
 * back: the checkboxes on click, and the minutes on every document edit through
 * writeAutoSaveTimer. display reloads the values when opening and enables or disables the controls
 * together with visibility.
 */
package GUI;

import ControlCenter.SettlersLobby;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel mit den Spieleoptionen (automatisch speichern, Werkzeuge nicht mehr einlagern). Jede
 * Änderung geht sofort in die Konfiguration.
 */
@SuppressWarnings("serial")
public class IngameOptionsWindow extends JPanel {
	protected SettlersLobby settlersLobby;
	protected JCheckBox chbAutoSave = new JCheckBox("Automatisch speichern alle");
	/**
	 * IntegerPlainDocument keeps the field to digits, so parsing in writeAutoSaveTimer fails only
	 * on empty or overlong input.
	 */
	protected JTextField inputAutoSaveTimer = new JTextField(new IntegerPlainDocument(), null, 3);
	protected JPanel pnlAutosave = new JPanel(new BorderLayout());
	protected JCheckBox chbStopStoringTools = new JCheckBox("Werkzeuge nicht mehr einlagern");

	public IngameOptionsWindow(GUI_2 gui, SettlersLobby settlersLobby) {
		this(settlersLobby, true);
	}

	/**
	 * @param writeAtOnce ob Änderungen sofort in die Konfiguration geschrieben werden
	 */
	protected IngameOptionsWindow(SettlersLobby settlersLobby, boolean writeAtOnce) {
		super(new BorderLayout());
		this.settlersLobby = settlersLobby;
		inputAutoSaveTimer.setBackground(new Color(241, 246, 255));
		// die Minuten in eigener Zeile, damit sie auch im schmalen Reiter Spieloptionen zu sehen sind
		JPanel pnlMinutes = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlMinutes.add(inputAutoSaveTimer);
		pnlMinutes.add(new JLabel(" Minuten"));
		pnlAutosave.add(chbAutoSave, BorderLayout.NORTH);
		pnlAutosave.add(pnlMinutes, BorderLayout.CENTER);
		// durchsichtig, damit der Hintergrund des Panels durchscheint
		pnlMinutes.setOpaque(false);
		pnlAutosave.setOpaque(false);
		chbAutoSave.setOpaque(false);
		chbStopStoringTools.setOpaque(false);
		JPanel rows = new JPanel(new BorderLayout());
		rows.setOpaque(false);
		rows.add(pnlAutosave, BorderLayout.NORTH);
		rows.add(chbStopStoringTools, BorderLayout.SOUTH);
		add(rows, BorderLayout.NORTH);
		// The fields are filled before the listeners are attached, so the initial values are not
		// written back.
		updateView();

		if (writeAtOnce) {
			chbAutoSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IngameOptionsWindow.this.settlersLobby.config.setAutoSave(chbAutoSave.isSelected());
				}
			});
			// setText in updateView changes the text in two edits, a removal and then an
			// insertion. The removal leaves the field empty and writes nothing, and the insertion
			// writes back the value just read.
			inputAutoSaveTimer.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					writeAutoSaveTimer();
				}
				public void removeUpdate(DocumentEvent e) {
					writeAutoSaveTimer();
				}
				// Attribute changes do not alter the number, so there is nothing to write here.
				public void changedUpdate(DocumentEvent e) {
				}
			});
			chbStopStoringTools.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IngameOptionsWindow.this.settlersLobby.setStopStoringTools(chbStopStoringTools.isSelected());
				}
			});
		}
	}

	/**
	 * Opening reloads the values from the configuration before enabling the controls, while
	 * closing only disables and hides them.
	 */
	public void display(boolean isOpen) {
		if (isOpen) {
			updateView();
		}
		chbAutoSave.setEnabled(isOpen);
		inputAutoSaveTimer.setEnabled(isOpen);
		chbStopStoringTools.setEnabled(isOpen);
		setVisible(isOpen);
	}

	// zeigt die Werte aus der Konfiguration an
	public void updateView() {
		// setSelected fires no ActionEvent, so refreshing the checkboxes never triggers their
		// write listeners.
		chbAutoSave.setSelected(settlersLobby.config.isAutoSave());
		inputAutoSaveTimer.setText(Integer.toString(settlersLobby.config.getAutoSaveTimer()));
		chbStopStoringTools.setSelected(settlersLobby.config.isStopStoringTools());
	}

	// leeres Feld, 0 oder eine zu große Zahl werden nicht übernommen
	protected void writeAutoSaveTimer() {
		try {
			// Example: "15" stores 15, and "0" is parsed but skipped. "" or a number beyond the
			// int range throws, and the exception is ignored, so the old timer stays.
			int minutes = Integer.parseInt(inputAutoSaveTimer.getText());
			if (minutes > 0) {
				settlersLobby.config.setAutoSaveTimer(minutes);
			}
		} catch (NumberFormatException e) {
		}
	}
}
