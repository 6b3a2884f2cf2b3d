/*
 * Checks login and registration. A registered nick logs in from a fresh lobby, and the stored
 * password decodes back. The IP comes from the second URL when the first accepts connections but
 * never answers. A wrong password, mismatched e-mails or passwords, a short password, a taken
 * nick, an unregistered nick and an unreachable server each show their error text.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import CybeVia.CryptoSupport;
import XMLCommunication.XMLCommunicator;

/**
 * Register a nick, log in with it, and the reasons shown when that fails.
 */
public class LoginTest extends LobbyTestBase {

    @Test
    public void registeredUserLogsInAndStoresPassword() {
        String nick = newNick();
        // One lobby registers the nick and logs out; a second lobby then logs in with it.
        registeredLobby(nick).actionWantsToLogOut();
        final SettlersLobby lobby = newLobby();
        // The true flag leads to the password being stored, encrypted, in the config, as the
        // assertion below checks.
        lobby.actionLogin(nick, PASSWORD, true);
        waitFor(() -> isShown(lobby, "windowMain"), "main window after login");
        assertEquals(PASSWORD, CryptoSupport.decodePw(lobby.config.getEncryptedPassword()));
    }

    @Test(timeout = 20000)
    public void ipComesFromTheNextUrlWhenTheFirstNeverAnswers() throws Exception {
        // Port 0 takes any free port; the socket accepts connections but never replies, so the
        // first URL can only time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            SettlersLobby lobby = newLobby();
            // A one-second timeout lets both URLs be tried within the 20-second test limit.
            lobby.config.setTimeOut("1");
            XMLCommunicator xml = lobby.getXmlConfig();
            // The default first URL is copied to second place before the silent URL takes first
            // place.
            xml.setByPath("url/ip[2]", xml.getByPath("url/ip[1]", lobby.getDefaultConfig()));
            xml.setByPath("url/ip[1]", "http://localhost:" + silent.getLocalPort() + "/");
            // run executes on this thread, so the IP is set by the time it returns.
            new IpViaUrlRetriever(lobby).run();
            assertEquals("127.0.0.1", lobby.getIp());
        }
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
        // Checked without waiting, because these mismatches are refused at once; the short
        // password and the taken nick need a wait.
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
        // A name under .invalid never resolves, so the connection fails.
        lobby.config.setServerURL("nohost.invalid");
        lobby.actionLogin(newNick(), PASSWORD, false);
        waitFor(() -> errors().contains("keine Verbindung zum Server"), "server not reached");
        assertTrue(isShown(lobby, "windowLogin"));
    }
}
