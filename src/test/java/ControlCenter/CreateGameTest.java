/*
 * Creates a game from lobby A through the map dialog and the S3 stub, then follows it on screen
 * and in B's game table. It checks the player count before and after a second player joins, and
 * that the game disappears once A leaves it while S3 keeps running. The screen is read at fixed
 * pixel positions, so the stub's layout must match these coordinates.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ControlCenter.state.GameStateInLobby;
import ControlCenter.state.GameStateInMinichat;
import GUI.MapChoosingDialog;

/**
 * Create a game; S3 reaches it with the chosen map, the others see it and its player count
 * until the host leaves it.
 */
public class CreateGameTest extends S3TestBase {

    /**
     * Searches the component tree depth first and clicks every button with this text, not just the
     * first one.
     */
    private static void press(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
            else if (c instanceof Container) press((Container) c, text);
        }
    }

    @Test
    public void createdGameIsAnnouncedWithItsPlayersUntilTheHostLeaves() throws Exception {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        // atoll.map steht auf der zweiten Seite der Kartenliste; Enter, wenn der Filter nichts findet, waehlt nichts
        a.actionWantsToCreateGame();
        MapChoosingDialog dialog = a.getGUI().getMapChoosingDialog();
        JList<?> list = (JList<?>) field(dialog, "mapList");
        JTextField filter = (JTextField) field(dialog, "filter");
        // The dialog's components are only changed on the Swing thread, and invokeAndWait blocks
        // until that is done.
        SwingUtilities.invokeAndWait(() -> {
            press(dialog, "Multiplayerkarten");
            for (String text : new String[] { "gibtsnicht", "atoll" }) {
                filter.setText(text);
                // Runs the list's Enter action for each filter text. The first finds nothing and
                // must not select anything, and the second selects atoll.
                list.getActionMap().get("listAction").actionPerformed(new ActionEvent(list, 0, null));
            }
        });
        // der zweite Aufruf startet kein zweites S3
        a.actionWantsToCreateMapGame("MULTI\\atoll.map");
        // The host-game button pixel that HostObserver also checks; once it shows, S3 is in the
        // created game.
        waitForPixel(298, 453, HOSTGAME, "the created game");
        // B's table lists the map followed by players taken and slots, here one taken of six.
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 1/6"), "A's game in B's table");
        waitFor(() -> field(a, "gameState") instanceof GameStateInMinichat, "A in its game");
        // Exactly one S3 process, although the game was requested twice.
        assertEquals(1, s3Processes());
        // This click on the stub's screen is expected to raise the count to two of six.
        click(505, 175);
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 2/6"), "2/6 in B's table");

        click(90, 600); // Zurück: A verlaesst das erstellte Spiel, S3 bleibt offen
        // The table's text form is "[]" when it holds no games.
        waitFor(() -> games(b).equals("[]"), "the game gone from B's table");
        assertTrue(field(a, "gameState") instanceof GameStateInLobby);
        // Ends the stub process, which was left open after A went back.
        endS3(a);
    }
}
