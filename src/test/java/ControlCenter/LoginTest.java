package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import CybeVia.CryptoSupport;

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
        assertEquals(PASSWORD, CryptoSupport.decodePw(lobby.config.getEncryptedPassword()));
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

    @Test
    public void registrationIsRefusedWithItsReason() {
        String taken = newNick();
        registeredLobby(taken).actionWantsToLogOut();
        SettlersLobby lobby = newLobby();
        lobby.actionRegister(newNick(), "a@b.de", "x@b.de", PASSWORD, PASSWORD);
        assertTrue(errors().contains("eMail-Adressen stimmen nicht überein"));
        lobby.actionRegister(newNick(), "a@b.de", "a@b.de", PASSWORD, "anders1");
        assertTrue(errors().contains("Passwörter stimmen nicht überein"));
        lobby.actionRegister(newNick(), "a@b.de", "a@b.de", "kurz", "kurz");
        waitFor(() -> errors().contains("Passwort ist zu kurz"), "password too short");
        lobby.actionRegister(taken, "a@b.de", "a@b.de", PASSWORD, PASSWORD);
        waitFor(() -> errors().contains("bereits registriert"), "nick already registered");
    }

    @Test
    public void unregisteredNickAndUnreachableServerAreShown() {
        SettlersLobby lobby = newLobby();
        lobby.actionLogin(newNick(), PASSWORD, false);
        waitFor(() -> errors().contains("nicht registriert"), "nick not registered");
        lobby.config.setServerURL("nohost.invalid");
        lobby.actionLogin(newNick(), PASSWORD, false);
        waitFor(() -> errors().contains("keine Verbindung zum Server"), "server not reached");
        assertTrue(isShown(lobby, "windowLogin"));
    }
}
