package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ControlCenter.state.GameStateInLobby;
import ControlCenter.state.GameStateInMinichat;

/**
 * Job 8: create a game; S3 reaches it with the chosen map, the others see it and its player count
 * until the host leaves it.
 */
public class CreateGameTest extends S3TestBase {

    @Test
    public void createdGameIsAnnouncedWithItsPlayersUntilTheHostLeaves() throws Exception {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        // atoll.map steht auf der zweiten Seite der Kartenliste; der zweite Klick startet kein zweites S3
        a.actionWantsToCreateMapGame("MULTI\\atoll.map");
        a.actionWantsToCreateMapGame("MULTI\\atoll.map");
        waitForPixel(298, 453, HOSTGAME, "the created game");
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 1/6"), "A's game in B's table");
        waitFor(() -> field(a, "gameState") instanceof GameStateInMinichat, "A in its game");
        assertEquals(1, s3Processes());
        click(505, 175);
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 2/6"), "2/6 in B's table");

        click(90, 600); // Zurück: A verlaesst das erstellte Spiel, S3 bleibt offen
        waitFor(() -> games(b).equals("[]"), "the game gone from B's table");
        assertTrue(field(a, "gameState") instanceof GameStateInLobby);
        endS3(a);
    }
}
