/*
 * Tracks the local user's part in a game room as a state object held by SettlersLobby. Each
 * transition builds a new GameState subclass and passes it to setGameState. That method hands the
 * new state to the lobby and then refreshes the map user list from it, so the old object is
 * dropped rather than changed. The base class gives no-op handlers for incoming room events, plus
 * the join, create and leave transitions that subclasses override or extend. The shared state is
 * the user list, the local user, the host, and whether the user and host are the same object.
 */
package ControlCenter.state;

import ControlCenter.SettlersLobby;

import java.util.Collections;
import java.util.List;

public abstract class GameState {
    /**
     * Starts empty in the lobby constructor and is replaced whole by userWantsToJoinGame and
     * userWantsToCreateGame.
     */
    protected UserInGameList userList;

    protected boolean isHost;

    protected SettlersLobby settlersLobby;

    protected UserInGame user;
    protected UserInGame host;

    protected GameState(SettlersLobby settlersLobby, UserInGame user) {
        this.isHost = false;
        this.user = user;
        this.settlersLobby = settlersLobby;
        this.userList = new UserInGameList();
    }

    protected GameState(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        this.userList = userList;
        this.settlersLobby = settlersLobby;
        this.user = user;
        this.host = host;
        // Compares references, so it is true only when the same UserInGame object is passed as
        // both user and host, as userWantsToCreateGame does.
        this.isHost = user == host;
    }

    public synchronized void onWantsToJoin(UserInGame user, String mapName) {

    }

    public synchronized void onJoin(String mapUserList, String mapName, String hostName) {

    }

    public synchronized void onPart(UserInGame user, String mapName, String hostName) {

    }

    public synchronized void onJoin(UserInGame user, String mapName) {

    }

    public synchronized void onPart(UserInGame user, String mapName) {

    }

    public synchronized void userHasStartedGame() {

    }

    public synchronized void userHasJoinedGame() {

    }

    /**
     * Clears the joining flag and drops the user from the list. Token "12" goes to the host unless
     * this client is the host or no host is known, and then the lobby state takes over.
     */
    public synchronized void userHasLeftGame() {
        this.user.setJoining(false);
        userList.removeUser(this.user);
        if (!isHost && host != null) {
            sendGameProgramMessage("12", host);
        }
        setGameState(new GameStateInLobby(settlersLobby, this.user));
    }

    public synchronized void userWantsToJoinGame(String hostName, String mapName) {
        // The new list must exist before sending, because sendGameProgramMessage reads the map
        // name from userList.
        userList = new UserInGameList(hostName, mapName);
        host = new UserInGame(hostName);
        user.setJoining(true);
        userList.updateUser(user);
        sendGameProgramMessage("10", host);
        setGameState(new GameStateJoining(settlersLobby, userList, user, host));
    }

    public synchronized void userWantsToCreateGame(String mapName) {
        // Passing user as both user and host makes the new state's isHost true.
        userList = new UserInGameList(user.getNick(), mapName);
        userList.updateUser(user);
        setGameState(new GameStateJoining(settlersLobby, userList, user, user));
    }

    synchronized public List<String> getMapUserListGameProgramMessage() {
        return Collections.emptyList();
    }

    protected void sendGameProgramMessage(final String token, UserInGame recipient) {
        // Only tokens "10", "11" and "12" are forwarded; any other token is silently dropped.
        if (token.equals("11")
                || token.equals("10")
                || token.equals("12")) {
            settlersLobby.sendGameProgramMessage(token, recipient,
                    userList.getMapName());
        }
    }

    protected void sendBroadcastGameProgramMessage(final String token, UserInGame user, String mapName) {
        // Only token "14" is broadcast; any other token is ignored.
        if (token.equals("14")) {
            settlersLobby.sendBroadcastGameProgramMessage(token, user.getNick(), mapName);
        }
    }

    protected void updateListInGui() {
        settlersLobby.showMapUserList(userList);
    }

    protected boolean isValid(String mapName) {
        // Case-insensitive, so "Map" and "MAP" match the same room.
        return userList.getMapName().equalsIgnoreCase(mapName);
    }

    protected void setGameState(GameState gameState) {
        settlersLobby.setGameState(gameState);
        // Called on the new state, so the GUI shows the new state's user list, not this one's.
        gameState.updateListInGui();
    }
}
