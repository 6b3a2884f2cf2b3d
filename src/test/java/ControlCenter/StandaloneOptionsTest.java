/*
 * Drives the standalone in-game options end to end on one lobby: it opens the options window,
 * checks that the defaults action undoes three changed settings, then requests a map game twice.
 * The first request runs with no game program and is aborted, and it must leave no error. The
 * second starts stubs/s3/s3.exe, steps it by clicks and pixel waits to its map dialog, and expects
 * the requested map in the save that the running game writes. Each stage starts from the state the
 * previous one left, so the order matters.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.Test;

import XMLCommunication.XMLCommunicator;

/**
 * The in-game options without login; a map chosen there is selected in an S3 that the user
 * started himself.
 */
public class StandaloneOptionsTest extends S3TestBase {

    private static boolean isWaitShown(SettlersLobby lobby) {
        Object dialog = field(lobby.getGUI(), "waitMapDialog");
        return dialog != null && ((JDialog) dialog).isVisible();
    }

    @Test
    public void optionsWithoutLoginSelectTheMap() throws Exception {
        SettlersLobby lobby = newLobby();
        lobby.actionIngameOptionsStandalone();
        assertTrue(((JFrame) field(lobby.getGUI(), "windowIngameOptions")).isVisible());

        XMLCommunicator defaults = lobby.config.getDefaultConfig();
        // Each value is moved off its default so the defaults action has something to undo; for
        // example, a default timer of 10 becomes 11 and must read 10 again.
        lobby.config.setAutoSave(!Boolean.parseBoolean(defaults.getByPath("inGame/autoSave")));
        lobby.config.setAutoSaveTimer(Integer.parseInt(defaults.getByPath("inGame/autoSaveTimer")) + 1);
        lobby.setStopStoringTools(!Boolean.parseBoolean(defaults.getByPath("inGame/stopStoringTools")));
        lobby.actionDefaultIngameOptionsTasks();
        assertEquals(defaults.getByPath("inGame/autoSave"), "" + lobby.config.isAutoSave());
        assertEquals(defaults.getByPath("inGame/autoSaveTimer"), "" + lobby.config.getAutoSaveTimer());
        assertEquals(defaults.getByPath("inGame/stopStoringTools"), "" + lobby.config.isStopStoringTools());

        // ohne Kartenauswahlfenster: Schliessen des Wartefensters bricht ohne Fehler ab
        lobby.config.setTimeOut("2");
        lobby.actionWantsToCreateMapGame("MULTI\\Insel.map");
        assertTrue(isWaitShown(lobby));
        waitFor(() -> field(lobby, "gameStarter") != null, "the GameStarter");
        // Waiting for gameStarter first makes the abort hit a start that is already under way.
        lobby.actionCreateGameAbortedStandalone();
        waitFor(() -> field(lobby.getGUI(), "waitMapDialog") == null, "the wait dialog closed after the abort");
        Thread.sleep(5000); // ohne Abbruch kaeme der Fehler nach 2 * timeOut Sekunden
        assertEquals("", errors());

        // By the comment above, a timeout of 20 pushes any timeout error out to 40 seconds.
        lobby.config.setTimeOut("20");
        ownS3 = Runtime.getRuntime().exec(new String[] { new File("stubs/s3/s3.exe").getAbsolutePath() });
        waitForPixel(6, 0, MENU, "the S3 menu");
        click(100, 280);
        waitForPixel(324, 140, YELLOW, "the TCP/IP entry");
        click(324, 140);
        waitForPixel(457, 196, YELLOW, "the login screen");
        click(700, 560);
        waitForPixel(119, 108, new Color(239, 231, 107), "the map dialog");
        lobby.actionWantsToCreateMapGame("MULTI\\Insel.map");
        assertTrue(isWaitShown(lobby));
        waitForPixel(298, 453, HOSTGAME, "the created game");
        waitFor(() -> field(lobby.getGUI(), "waitMapDialog") == null, "the wait dialog closed");

        key(KeyEvent.VK_ENTER);
        waitForPixel(0, 3, INGAME, "the started game");
        key(KeyEvent.VK_F9);
        assertEquals("MULTI\\Insel.map", newSave().get(1));
        key(KeyEvent.VK_ESCAPE);
        // Escape makes the game process exit, and its exit status must be 0.
        assertEquals(0, ownS3.waitFor());
    }
}
