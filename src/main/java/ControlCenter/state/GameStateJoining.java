/*
 * Ends the joining phase once the user has joined. The user's entry is marked as no longer
 * joining, a non-host informs the host with a program message, and the state then switches to the
 * plain game chat state.
 */
package ControlCenter.state;

import ControlCenter.SettlersLobby;

/**
 * State between "wants to join/create a game" and being in the game's chat. Leaving or choosing
 * another game tells the host first, and the host already takes join requests, as in the game's chat.
 */
public class GameStateJoining extends GameStateInMinichat {
    public GameStateJoining(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        super(settlersLobby, userList, user, host);
    }

    @Override
    public synchronized void userHasJoinedGame() {
        // The flag is cleared on the listed object and then written back through updateUser, which
        // replaces the entry with the same nick, so the next state sees the user as joined.
        this.user.setJoining(false);
        userList.updateUser(this.user);
        // The host learns of the join; the host itself just moves on.
        if (!isHost) {
            sendGameProgramMessage("11", host);
        }
        setGameState(new GameStateInMinichat(settlersLobby, userList, this.user, this.host));
    }
}
