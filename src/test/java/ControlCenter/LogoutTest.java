package ControlCenter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: logout leads back to the login window and the others drop the user from their list.
 */
public class LogoutTest extends LobbyTestBase {

    @Test
    public void logoutLeadsToLoginAndLeavesTheList() {
        SettlersLobby[] l = lobbiesInChat(2);
        String nick = l[1].getNick();
        l[1].actionWantsToLogOut();
        assertTrue(isShown(l[1], "windowLogin"));
        waitFor(() -> user(l[0], nick) == null, "user list without the one who left");
    }
}
