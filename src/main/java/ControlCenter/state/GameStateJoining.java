package ControlCenter.state;

import ControlCenter.SettlersLobby;

/**
 * State between "wants to join/create a game" and being in the game's chat. The game is not
 * open to others yet, so the events of the game chat are ignored (inherited defaults).
 */
public class GameStateJoining extends GameState {
    public GameStateJoining(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        super(settlersLobby, userList, user, host);
    }

    @Override
    public synchronized void userHasJoinedGame() {
        this.user.setJoining(false);
        userList.updateUser(this.user);
        // The host learns of the join; the host itself just moves on.
        if (!isHost) {
            sendGameProgramMessage("11", host);
        }
        setGameState(new GameStateInMinichat(settlersLobby, userList, this.user, this.host));
    }

    @Override
    public synchronized void userWantsToJoinGame(String hostName, String mapName) {
        // Choosing another game first tells the current host.
        if (!isHost) {
            sendGameProgramMessage("12", host);
        }
        super.userWantsToJoinGame(hostName, mapName);
    }

    @Override
    public synchronized void userWantsToCreateGame(String mapName) {
        if (!isHost) {
            sendGameProgramMessage("12", host);
        }
        super.userWantsToCreateGame(mapName);
    }
}
