/*
 * Feeds program messages straight into one lobby's ircProgramMessage, after building its main
 * window with the private displayChat. Eve's message has "sechs" where a number belongs and adds
 * no game. Bob's game is kept, with a name holding semicolons. "3;4" sets bob's player count to 4,
 * while "3;viele" and "x;3" change nothing. When bob leaves, the row is removed.
 */
package ControlCenter;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Program messages about open games, without IRC; malformed ones change nothing.
 */
public class ProgramMessageTest extends LobbyTestBase {

    /** The main window as after the login, rebuilt with the open games. */
    private static DefaultTableModel showChat(SettlersLobby lobby) throws Exception {
        Method displayChat = SettlersLobby.class.getDeclaredMethod("displayChat");
        displayChat.setAccessible(true);
        // Calling displayChat again rebuilds the table from the games stored so far; the returned
        // model is the one that userHasLeft later updates.
        displayChat.invoke(lobby);
        return (DefaultTableModel) field(lobby.getGUI(), "tableOfOpenGames");
    }

    @Test
    public void gamesOfOthersSurviveMalformedMessages() throws Exception {
        SettlersLobby lobby = newLobby();
        showChat(lobby);
        lobby.ircProgramMessage("1;5.6.7.8;MULTI\\X.map;true;;sechs", "eve", "#s3lobby");
        lobby.ircProgramMessage("1;1.2.3.4;MULTI\\Insel.map;true;;6;2;Bobs Spiel; mit ;", "bob", "#s3lobby");
        lobby.ircProgramMessage("3;4", "bob", "#s3lobby");
        lobby.ircProgramMessage("3;viele", "bob", "#s3lobby");
        lobby.ircProgramMessage("x;3", "bob", "#s3lobby");
        GameIDDisposer ids = lobby.getGameIDDisposer();
        assertEquals(-1, ids.getIDOf("eve"));
        assertEquals("MULTI\\Insel.map", ids.getMapOf(ids.getIDOf("1.2.3.4", "bob")));
        DefaultTableModel table = showChat(lobby);
        assertEquals(1, table.getRowCount());
        assertEquals("Bobs Spiel; mit ;|4/6", table.getValueAt(0, 0) + "|" + table.getValueAt(0, 2));
        lobby.userHasLeft("bob");
        assertEquals(0, table.getRowCount());
    }
}
