package ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.event.KeyEvent;

import org.junit.Test;

import ControlCenter.state.GameStateInMinichat;

/**
 * Job 8: create a game; S3 reaches it with the chosen map, the others see it and its player count.
 */
public class CreateGameTest extends S3TestBase {

    @Test
    public void createdGameIsAnnouncedWithItsPlayers() throws Exception {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        a.actionCreateGameAborted();
        Thread.sleep(1000);
        assertNull(field(a, "gameStarter"));
        assertFalse(shows(6, 0, MENU));

        // atoll.map steht auf der zweiten Seite der Kartenliste
        a.actionWantsToCreateMapGame("MULTI\\atoll.map");
        waitForPixel(298, 453, HOSTGAME, "the created game");
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 1/6"), "A's game in B's table");
        waitFor(() -> field(a, "gameState") instanceof GameStateInMinichat, "A in its game");
        click(505, 175);
        waitFor(() -> games(b).contains("MULTI\\atoll.map, 2/6"), "2/6 in B's table");

        key(KeyEvent.VK_ENTER);
        waitForPixel(0, 3, INGAME, "the started game");
        key(KeyEvent.VK_F9);
        assertEquals("MULTI\\atoll.map", newSave().get(1));
        endS3(a);
    }
}
