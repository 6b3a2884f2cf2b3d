/*
 * Checks the map-game states and their user list against a Lobby subclass that records outgoing
 * messages as strings instead of sending them. States pass their successor to setGameState, so the
 * tests read lobby.state after each action to reach the next state.
 */
package ControlCenter.state;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ControlCenter.Configuration;
import ControlCenter.SettlersLobby;

public class GameStateTest {
    private static final String MAP = "MULTI\\A.map";

    /** Records what the states hand to the lobby. */
    static class Lobby extends SettlersLobby {
        List<String> sent = new ArrayList<String>();
        GameState state;
        int schedules;

        Lobby() { super(new Configuration()); }
        public void sendGameProgramMessage(String t, UserInGame to, String map) { sent.add(t + ";" + map + ">" + to); }
        public void sendBroadcastGameProgramMessage(String t, String nick, String map) { sent.add(t + ";" + nick + ";" + map); }
        public void showMapUserList(UserInGameList userList) { }
        public void scheduleSendMapUserList() { schedules++; }
        public void setGameState(GameState gameState) { state = gameState; }
    }

    @Test
    public void userListReplacesByNickAndClonesDeep() throws Exception {
        UserInGameList list = new UserInGameList("host", MAP);
        UserInGame a = new UserInGame("a");
        a.setJoining(true);
        // The later a, marked joining, replaces the first a by nick rather than being added again,
        // so the list holds only a and b.
        for (UserInGame user : new UserInGame[] { new UserInGame("a"), new UserInGame("b"), a }) list.updateUser(user);
        UserInGameList copy = list.clone();
        // Joining is cleared only after the clone, and the copy still reports it, which shows the
        // copy holds its own user objects.
        a.setJoining(false);
        assertTrue(list.removeUser(new UserInGame("b")) && !list.removeUser(new UserInGame("b")));
        assertEquals("[a] [a, b]", list.getUserList() + " " + copy.getUserList());
        assertTrue(copy.getUserList().get(0).isJoining());
    }

    @Test
    public void hostListsJoinersAndBroadcastsLeavers() {
        Lobby lobby = new Lobby();
        new GameStateInLobby(lobby, new UserInGame("host")).userWantsToCreateGame(MAP);
        lobby.state.userHasJoinedGame();
        GameState chat = lobby.state;
        // A join request alone lists nobody, whatever map it names; only onJoin with the game's
        // map adds gast below, and falsch with another map stays out.
        chat.onWantsToJoin(new UserInGame("gast"), "multi\\a.map");
        chat.onWantsToJoin(new UserInGame("falsch"), "MULTI\\B.map");
        assertEquals("[13;host;" + MAP + ";host]", chat.getMapUserListGameProgramMessage().toString());
        chat.onJoin(new UserInGame("gast"), MAP);
        chat.onJoin(new UserInGame("falsch"), "MULTI\\B.map");
        assertEquals(2, lobby.schedules);
        assertEquals("[13;host;" + MAP + ";host,gast]", chat.getMapUserListGameProgramMessage().toString());
        chat.onPart(new UserInGame("gast"), MAP);
        // The part broadcast is the only recorded message, so none of the earlier calls sent
        // anything directly.
        assertEquals("[14;gast;" + MAP + "]", lobby.sent.toString());
    }

    @Test
    public void joinerTellsTheHostsWhenChoosingAnotherGame() {
        Lobby lobby = new Lobby();
        new GameStateInLobby(lobby, new UserInGame("ich")).userWantsToJoinGame("h1", MAP);
        lobby.state.userWantsToJoinGame("h2", "B");
        lobby.state.userHasJoinedGame();
        // Changing from h1 to h2 tells h1 with type 12 before asking h2 with type 10, and the
        // final join sends type 11 to h2 only.
        assertEquals("[10;" + MAP + ">h1, 12;" + MAP + ">h1, 10;B>h2, 11;B>h2]", lobby.sent.toString());
    }

    @Test
    public void longListIsSplitIntoSeveralMessages() {
        UserInGame host = new UserInGame("host");
        UserInGameList list = new UserInGameList("host", MAP);
        list.updateUser(host);
        String expected = "host";
        for (int i = 0; i < 60; i++) {
            list.updateUser(new UserInGame("spieler" + i));
            expected += ",spieler" + i;
        }
        List<String> messages = new GameStateInMinichat(new Lobby(), list, host, host).getMapUserListGameProgramMessage();
        String names = "";
        for (String message : messages) {
            // Every part repeats the 13;host;map; header and stays under 360 characters, and
            // joining the parts' name fields in order must give back the full comma-separated
            // list.
            assertTrue(message, message.startsWith("13;host;" + MAP + ";") && message.length() < 360);
            names += "," + message.substring(message.lastIndexOf(';') + 1);
        }
        assertTrue(messages.size() > 1);
        assertEquals("," + expected, names);
    }
}
