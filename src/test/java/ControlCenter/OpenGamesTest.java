/*
 * Lobby A names its game in the map dialog and reports player counts through onHostGameChanged.
 * B's table must follow 1/6, 2/6 and 2/8. Lobby C, registered afterwards, must get the game with
 * 2/8. After A logs out, both tables must be empty while B stays in its main window.
 */
package ControlCenter;

import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The others list the game a lobby hosts, with its changes, also for users who come later,
 * until the host leaves.
 */
public class OpenGamesTest extends LobbyTestBase {

    @Test
    public void hostedGameIsListedUpdatedAndClosed() {
        SettlersLobby[] l = lobbiesInChat(2);
        SettlersLobby a = l[0], b = l[1];
        ((JTextField) field(a.getGUI().getMapChoosingDialog(), "gameNameTextField")).setText("Inselspiel");
        a.onHostGameChanged(1, 6, true);
        waitFor(() -> games(b).matches("\\[\\[Inselspiel, .*, 1/6, \\(!\\)\\]\\]"), "game at B");
        a.onHostGameChanged(2, 6, true);
        waitFor(() -> games(b).contains(", 2/6, "), "new player count at B");
        a.onHostGameChanged(2, 8, true);
        waitFor(() -> games(b).contains(", 2/8, "), "new maximum at B");
        SettlersLobby c = registeredLobby(newNick());
        waitFor(() -> games(c).matches("\\[\\[Inselspiel, .*, 2/8, \\(!\\)\\]\\]"), "game at C who came later");
        a.actionWantsToLogOut();
        waitFor(() -> games(b).equals("[]") && games(c).equals("[]"), "game closed at B and C");
        assertTrue(isShown(b, "windowMain"));
    }
}
