/*
 * Runs A's hosted game in S3 with away, stop storing tools and autosave switched on in its config.
 * After Enter, the test waits for the Spieloptionen tab, for the tools option to be cleared and
 * for A to show away in B's list. It then runs the autosave task by hand and ends S3 with Escape.
 * A must then be back in the lobby and no longer away, and its game must be gone from B's table.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.TimerTask;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ControlCenter.state.GameStateInLobby;
import ControlCenter.state.GameStateInMinichat;
import GUI.S3User;

/**
 * The helpers while the game runs (away, stop storing tools, autosave) and the return to
 * the lobby when S3 ends.
 */
public class IngameTest extends S3TestBase {

    /**
     * Returns -1 while the tab is absent, which the end of the test relies on.
     */
    private static int optionsTab(SettlersLobby lobby) {
        return ((JTabbedPane) field(lobby.getGUI(), "onDemandWindow")).indexOfTab("Spieloptionen");
    }

    @Test
    public void helpersRunWhileTheGameRuns() throws Exception {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        a.config.setActivateAwayOnGameStart(true);
        a.config.setStopStoringTools(true);
        a.config.setAutoSave(true);
        a.config.setAutoSaveTimer(1);
        a.actionWantsToCreateMapGame("MULTI\\Insel.map");
        waitFor(() -> games(b).contains("MULTI\\Insel.map, 1/6"), "A's game in B's table");
        waitFor(() -> field(a, "gameState") instanceof GameStateInMinichat, "A in its game");

        // The waits below only start after this key press reaches S3.
        key(KeyEvent.VK_ENTER);
        waitFor(() -> optionsTab(a) >= 0, "the tab Spieloptionen");
        waitFor(() -> !a.config.isStopStoringTools(), "StopToolStoringTask has run");
        waitFor(() -> {
            S3User user = user(b, a.getNick());
            return user.isAway() && "Ich bin im Spiel.".equals(user.getAwayMsg());
        }, "A away in B's list");

        // 2 Minuten im Reiter Spieloptionen: der Task der Lobby, jede Minute ausgefuehrt, speichert beim zweiten Lauf
        JTextField minutes = (JTextField) field(field(a.getGUI(), "ingameOptionsWindow"), "inputAutoSaveTimer");
        SwingUtilities.invokeAndWait(() -> minutes.setText("2"));
        TimerTask autoSave = (TimerTask) field(a, "autoSaveTask");
        int saves = SAVE.list().length;
        autoSave.run();
        // The pause gives a save from the first run time to appear, so an unchanged count means
        // the first run wrote nothing.
        Thread.sleep(1500);
        assertEquals(saves, SAVE.list().length);
        autoSave.run();
        // The second run must write a savegame whose lines are the format tag, the map and A's
        // nick.
        assertEquals(Arrays.asList("S3MPS", "MULTI\\Insel.map", a.getNick()), newSave());

        endS3(a);
        waitFor(() -> field(a, "gameState") instanceof GameStateInLobby, "A in the lobby");
        waitFor(() -> optionsTab(a) < 0 && !user(b, a.getNick()).isAway(), "tab gone and A back");
        waitFor(() -> !games(b).contains("Insel"), "the game gone from B's table");
    }
}
