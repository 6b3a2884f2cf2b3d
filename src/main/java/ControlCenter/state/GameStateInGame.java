/*
 * State after the game starts; it overrides nothing, so room events fall to the base no-ops.
 */
package ControlCenter.state;

import ControlCenter.SettlersLobby;

public class GameStateInGame extends GameState {
    public GameStateInGame(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        super(settlersLobby, userList, user, host);
    }
}
