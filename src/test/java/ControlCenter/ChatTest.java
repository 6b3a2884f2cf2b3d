/*
 * Runs several lobbies and checks what each one's chat shows. Channel messages, whispers and the
 * topic must reach only the right users. The help, IP, showjoin and ignore commands answer
 * locally. Only an operator may kick, ban and unban. Because delivery is asynchronous, the tests
 * send a later marker message and wait for it before asserting that something earlier did not
 * arrive.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Chat between lobbies and the chat commands of the help text.
 */
public class ChatTest extends LobbyTestBase {

    private static String topic(SettlersLobby lobby) {
        // Reads the GUI's private topic text field through the test helper.
        return ((JTextField) field(lobby.getGUI(), "topic")).getText();
    }

    @Test
    public void messagesWhispersAndTopicReachTheOthers() {
        SettlersLobby[] l = lobbiesInChat(3);
        SettlersLobby a = l[0], b = l[1], c = l[2];
        String na = a.getNick(), nb = b.getNick();
        a.actionChatMessage("Hallo zusammen");
        assertTrue(chat(a).contains(na + ": Hallo zusammen"));
        waitFor(() -> chat(b).contains(na + ": Hallo zusammen"), "channel message at B");
        // Both the short and the long whisper command are sent.
        a.actionChatMessage("/w " + nb + ": psst eins");
        a.actionChatMessage("/whisper " + nb + ": psst zwei");
        assertTrue(chat(a).contains(na + " [flüstert zu " + nb + "]: psst eins"));
        // Sent after the whispers as a marker: once C shows it, C would already have shown the
        // whispers if they had leaked.
        a.actionChatMessage("fertig");
        waitFor(() -> chat(b).contains(na + " [flüstert]: psst eins") && chat(b).contains(na + " [flüstert]: psst zwei"), "whispers at B");
        waitFor(() -> chat(c).contains(na + ": fertig"), "message after the whispers at C");
        assertFalse(chat(c).contains("psst"));
        a.actionChatMessage("/topic Neues Thema");
        // The topic field may start with more text, so only the end is compared.
        waitFor(() -> topic(a).endsWith("Neues Thema") && topic(b).endsWith("Neues Thema"), "topic in both");
    }

    @Test
    public void helpIpShowjoinIgnoreAndUnknownCommand() {
        SettlersLobby a = registeredLobby(newNick());
        a.actionChatMessage("/?");
        assertTrue(chat(a).contains("Folgend sind alle Chatkommandos aufgelistet"));
        assertTrue(chat(a).contains("/topic [text] - Setzt [text] als neues Channel topic"));
        a.actionChatMessage("/gibtsnicht");
        assertTrue(chat(a).contains("Ungültiger Befehl"));
        waitFor(() -> "127.0.0.1".equals(a.getIp()), "IP from the IP echo");
        a.actionChatMessage("/ip");
        assertTrue(chat(a).contains("aktuelle IP: 127.0.0.1"));
        a.actionChatMessage("/showjoin");
        assertTrue(chat(a).contains("Es wird nun angezeigt"));
        SettlersLobby b = registeredLobby(newNick());
        String nb = b.getNick();
        waitFor(() -> chat(a).contains(nb + " hat die Lobby betreten."), "join shown");
        // A second /showjoin switches the join notices off again.
        a.actionChatMessage("/showjoin");
        assertTrue(chat(a).contains("Es wird nicht mehr angezeigt"));
        a.actionChatMessage("/ignore " + nb);
        assertTrue(chat(a).contains(nb + " wird ab sofort ignoriert."));
        b.actionChatMessage("verborgen");
        // The whisper marker follows the ignored message, so once it arrives the ignored one is
        // known to have been dropped.
        b.actionChatMessage("/w " + a.getNick() + ": marke");
        waitFor(() -> chat(a).contains("marke"), "whisper after the ignored message");
        assertFalse(chat(a).contains("verborgen"));
        // The same command again ends the ignore, and B's next message must show.
        a.actionChatMessage("/ignore " + nb);
        b.actionChatMessage("wieder da");
        waitFor(() -> chat(a).contains(nb + ": wieder da"), "message after the ignore ends");
    }

    @Test
    public void operatorKicksBansAndUnbans() {
        SettlersLobby[] l = lobbiesInChat(2);
        SettlersLobby a = l[0], b = l[1];
        String na = a.getNick(), nb = b.getNick();
        // B is not an operator, so the kick is refused with a local answer.
        b.actionChatMessage("/kick " + na);
        assertTrue(chat(b).contains("nur von Operatoren"));
        a.actionChatMessage("/ban " + nb);
        assertTrue(chat(a).contains("Der Benutzer " + nb + " wurde aus diesem Channel gebannt."));
        // The text after the colon is the kick reason, which the kicked user sees as an error
        // message.
        a.actionChatMessage("/kick " + nb + ":raus");
        waitFor(() -> isShown(b, "windowLogin"), "kicked user at the login window");
        waitFor(() -> errors().contains("geworfen: raus"), "kick reason");
        waitFor(() -> user(a, nb) == null, "user list without the kicked user");
        // A banned user can still log in and reach the main window, only without the channel.
        b.actionLogin(nb, PASSWORD, false);
        waitFor(() -> isShown(b, "windowMain"), "main window of the banned user");
        b.actionChatMessage("/w " + na + ": ich warte");
        // Whispers still work without the channel.
        waitFor(() -> chat(a).contains("ich warte"), "whisper of the banned user");
        // ohne Channel keine Benutzerliste: nur die Antwort
        int answers = chat(b).split("nur von Operatoren").length;
        b.actionChatMessage("/ban " + na);
        assertEquals(answers + 1, chat(b).split("nur von Operatoren").length);
        assertEquals(null, user(a, nb));
        a.actionChatMessage("/unban " + nb);
        assertTrue(chat(a).contains("Der Bann von " + nb + " wurde in diesem Channel aufgehoben."));
        // B logs out and in again so the login tries the channel again after the unban.
        b.actionWantsToLogOut();
        b.actionLogin(nb, PASSWORD, false);
        waitFor(() -> user(a, nb) != null, "unbanned user back in the list");
    }
}
