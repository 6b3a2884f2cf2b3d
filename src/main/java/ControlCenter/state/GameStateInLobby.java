/*
 * State for a user outside any room; nothing is overridden, so incoming room events are ignored.
 */
package ControlCenter.state;

import ControlCenter.SettlersLobby;

public class GameStateInLobby extends GameState {
    public GameStateInLobby(SettlersLobby settlersLobby, UserInGame user) {
        super(settlersLobby, user);
    }

    public GameStateInLobby(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        super(settlersLobby, userList, user, host);
    }
}
