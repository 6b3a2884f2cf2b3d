/*
 * Drives two logged-in lobbies through their GameState objects without starting S3, and checks the
 * game chat's user list that each GUI shows. The host A creates and joins a game, B asks to join
 * and then joins, A rebuilds its main window from the stored settings, and B leaves. After each
 * step the test polls until both lists read as expected; B's list is filled from the host's list.
 */
package ControlCenter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.Test;

import ControlCenter.state.GameState;
import ControlCenter.state.UserInGame;
import ControlCenter.state.UserInGameList;

/**
 * The game chat's user lists of host and joiner follow the program messages, without S3.
 */
public class GameChatTest extends LobbyTestBase {
    private static final String MAP = "MULTI\\Insel.map";

    /**
     * The private gameState field is read anew on every call, because the lobby replaces its state
     * object as it moves between lobby and game.
     */
    private static GameState state(SettlersLobby lobby) {
        return (GameState) field(lobby, "gameState");
    }

    /** The nicks of the game chat's list, joining users with "?". */
    private static String mapUsers(SettlersLobby lobby) {
        Object window = field(lobby.getGUI(), "mapUserListWindow");
        List<String> nicks = new ArrayList<String>();
        // The list keeps its own order, so a joiner is appended after the host: while B is still
        // joining, A shows "[A, B?]".
        for (UserInGame user : ((UserInGameList) field(window, "users")).getUserList()) {
            nicks.add(user.getNick() + (user.isJoining() ? "?" : ""));
        }
        return nicks.toString();
    }

    @Test
    public void mapUserListsFollowJoinAndLeave() {
        SettlersLobby[] l = lobbiesInChat(2);
        SettlersLobby a = l[0], b = l[1];
        String na = a.getNick(), nb = b.getNick();
        state(a).userWantsToCreateGame(MAP);
        state(a).userHasJoinedGame();
        // Checked at once and not polled, since only A's own state calls are involved.
        assertEquals("[" + na + "]", mapUsers(a));
        state(b).userWantsToJoinGame(na, MAP);
        waitFor(() -> mapUsers(a).equals("[" + na + ", " + nb + "?]"), "joining B in A's list");
        state(b).userHasJoinedGame();
        waitFor(() -> mapUsers(a).equals("[" + na + ", " + nb + "]"), "B in A's list");
        // B's copy comes from the host's list, but B lists itself first, so it reads "[B, A]".
        waitFor(() -> mapUsers(b).equals("[" + nb + ", " + na + "]"), "A in B's list from the host's list");
        // Rebuilding the main window must not lose the game chat list, and it must bring up the
        // Mitspieler tab.
        applySettings(a);
        JTabbedPane tabs = (JTabbedPane) field(a.getGUI(), "onDemandWindow");
        waitFor(() -> tabs.isVisible() && tabs.indexOfTab("Mitspieler") >= 0 && mapUsers(a).equals("[" + na + ", " + nb + "]"),
                "A's Mitspieler tab after the settings");
        state(b).userHasLeftGame();
        waitFor(() -> mapUsers(a).equals("[" + na + "]"), "A's list without B");
        // B's own list is empty right after leaving, with no wait needed.
        assertEquals("[]", mapUsers(b));
    }
}
