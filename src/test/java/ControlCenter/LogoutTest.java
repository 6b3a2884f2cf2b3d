/*
 * Two lobbies in one channel. The second logs out, its login window shows, and the first drops it
 * from the user list. After the second logs in again with the same nick, the first announces a
 * game, and the test waits until row 0 of the second's games table lies inside its visible area.
 */
package ControlCenter;

import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

/**
 * Logout leads back to the login window and the others drop the user from their list; after
 * logging in again, games announced later show at once.
 */
public class LogoutTest extends LobbyTestBase {

    @Test
    public void logoutLeadsToLoginAndLeavesTheList() {
        SettlersLobby[] l = lobbiesInChat(2);
        String nick = l[1].getNick();
        l[1].actionWantsToLogOut();
        assertTrue(isShown(l[1], "windowLogin"));
        waitFor(() -> user(l[0], nick) == null, "user list without the one who left");

        l[1].actionLogin(nick, PASSWORD, false);
        waitFor(() -> user(l[1], l[0].getNick()) != null, "the others after logging in again");
        l[0].onHostGameChanged(1, 6, false);
        JTable table = (JTable) field(l[1].getGUI(), "tableGames");
        waitFor(() -> table.getVisibleRect().contains(table.getCellRect(0, 0, true)), "the new game as a visible row");
    }
}
