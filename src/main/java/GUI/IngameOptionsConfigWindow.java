/*
 * Variant of the in-game options panel for the settings window. It is built without live listeners
 * and exposes its autosave row and tool checkbox so they can be placed elsewhere. All three values
 * are written only when writeSelectionToConfiguration is called.
 */
package GUI;

import ControlCenter.SettlersLobby;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Die Spieleoptionen im Einstellungsfenster. GUI_2 setzt Autosave-Zeile und Checkbox selbst ins
 * Fenster; geschrieben wird erst bei "Übernehmen".
 */
@SuppressWarnings("serial")
public class IngameOptionsConfigWindow extends IngameOptionsWindow {

	public IngameOptionsConfigWindow(GUI_2 gui, SettlersLobby settlersLobby) {
		super(settlersLobby, false);
		// weiß wie das Einstellungsfenster
		pnlAutosave.setOpaque(true);
		pnlAutosave.setBackground(Color.white);
		chbAutoSave.setOpaque(true);
		chbAutoSave.setBackground(Color.white);
		chbStopStoringTools.setOpaque(true);
		chbStopStoringTools.setBackground(Color.white);
	}

	public JPanel getPnlAutosave() {
		return pnlAutosave;
	}

	public JCheckBox getCheckBoxStopStoringTools() {
		return chbStopStoringTools;
	}

	public void writeSelectionToConfiguration() {
		settlersLobby.config.setAutoSave(chbAutoSave.isSelected());
		// The minutes go through the same parsing as in the live panel, so an empty or zero field
		// leaves the stored timer unchanged.
		writeAutoSaveTimer();
		settlersLobby.config.setStopStoringTools(chbStopStoringTools.isSelected());
	}
}
