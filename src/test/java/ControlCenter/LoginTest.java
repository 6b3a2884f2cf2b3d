package ControlCenter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 2 and 3: register a nick, log in with it, and the reasons shown when that fails.
 */
public class LoginTest extends LobbyTestBase {

    @Test
    public void registeredUserLogsInAndStoresPassword() {
        String nick = newNick();
        registeredLobby(nick).actionWantsToLogOut();
        final SettlersLobby lobby = newLobby();
        lobby.actionLogin(nick, PASSWORD, true);
        waitFor(() -> isShown(lobby, "windowMain"), "main window after login");
        assertTrue(lobby.config.getEncryptedPassword().length() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        String nick = newNick();
        registeredLobby(nick).actionWantsToLogOut();
        SettlersLobby lobby = newLobby();
        lobby.actionLogin(nick, "falsch1", false);
        waitFor(() -> errors().contains("falsches Passwort"), "wrong password error");
        assertTrue(isShown(lobby, "windowLogin"));
    }
}
