/*
 * Opens the settings window from the login window and from the chat, and checks that its path and
 * timeout fields show the config. It then submits a new timeout and away message. A Configuration
 * loaded afresh must hold the new values, and the user returns to the window they came from. A
 * second round submits an empty away time field and a font size of 15 by calling the submit
 * listener directly.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The settings window shows the stored values; "Übernehmen" saves config.xml and returns
 * to the window the user came from.
 */
public class SettingsTest extends LobbyTestBase {

    /**
     * Overloads the base helper with a chosen timeout and away message; path, server and channel
     * are passed back unchanged.
     */
    private static void applySettings(SettlersLobby lobby, String timeOut, String awayMsg) {
        lobby.actionWantsToEditSettings();
        assertTrue(isShown(lobby, "windowSettings"));
        assertEquals(lobby.config.getGamePath(), ((JTextField) field(lobby.getGUI(), "inputPath")).getText());
        assertEquals(lobby.config.getTimeOut(), ((JTextField) field(lobby.getGUI(), "inputTimeout")).getText());
        Configuration c = lobby.config;
        lobby.actionSettings(c.getGamePath(), c.getServerURL(), timeOut, c.getChannel(), awayMsg);
    }

    /**
     * Loads afresh from the file, so the values show what was written rather than the lobby's copy
     * in memory.
     */
    private static Configuration storedConfig() {
        Configuration config = new Configuration();
        assertTrue(config.loadDefaultConfig() && config.tryToLoadConfigOrDie());
        return config;
    }

    @Test
    public void settingsFromLoginAreStoredAndLeadBack() {
        SettlersLobby lobby = newLobby();
        applySettings(lobby, "33", "Bin beim Bäcker");
        waitFor(() -> isShown(lobby, "windowLogin"), "login window after the settings");
        assertEquals("33", storedConfig().getTimeOut());
        assertEquals("Bin beim Bäcker", storedConfig().getDefaultAwayMsg());
        assertEquals(lobby.config.getChannel(), storedConfig().getChannel());

        // ein leeres Feld behaelt seinen Wert, die Schriftgroesse dahinter wird uebernommen
        int awayTime = lobby.config.getAwayTime();
        lobby.actionWantsToEditSettings();
        ((JTextField) field(lobby.getGUI(), "inputAwayTime")).setText("");
        ((JTextField) field(lobby.getGUI(), "inputFontSize")).setText("15");
        ((ActionListener) field(lobby.getGUI(), "actionListenerToSubmitSettings")).actionPerformed(null);
        // The away time keeps its old value although its field was blank.
        assertEquals(awayTime, lobby.config.getAwayTime());
        assertEquals(15, lobby.config.getFontSize());
    }

    @Test
    public void settingsFromChatLeadBackToChat() {
        SettlersLobby lobby = registeredLobby(newNick());
        applySettings(lobby, "34", "Gleich zurück");
        waitFor(() -> isShown(lobby, "windowMain"), "main window after the settings");
        assertEquals("34", storedConfig().getTimeOut());
    }
}
