/*
 * Tests joining another lobby's game. A announces a game through its GameState, and B joins by the
 * id from its own table of open games. One test joins through S3 and checks the screen, B's state
 * and A's map user list. One makes B's S3 list two open games and expects an error, with B kept in
 * the lobby. One gives B a game folder without the map and expects A to send it exactly once. The
 * last feeds an unpacked file to TransferMap and expects both files deleted.
 */
package ControlCenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jibble.pircbot.DccFileTransfer;
import org.jibble.pircbot.PircBot;
import org.junit.Test;

import ControlCenter.state.GameState;
import ControlCenter.state.GameStateInLobby;
import ControlCenter.state.GameStateInMinichat;
import ControlCenter.state.UserInGame;
import ControlCenter.state.UserInGameList;

/**
 * Join the game of another lobby; a missing map comes from the host first.
 */
public class JoinGameTest extends S3TestBase {

    /** A announces a game on MULTI\Insel.map without S3; its id in B's table. */
    private int announce(SettlersLobby a, SettlersLobby b) {
        waitFor(() -> a.getIp() != null, "A's IP");
        ((GameState) field(a, "gameState")).userWantsToCreateGame("MULTI\\Insel.map");
        ((GameState) field(a, "gameState")).userHasJoinedGame();
        // Reports 1 of 6 players, which B's table shows as "1/6".
        a.onHostGameChanged(1, 6, false);
        waitFor(() -> games(b).contains("MULTI\\Insel.map, 1/6"), "A's game in B's table");
        // The id B gave the game, looked up by A's nick alone; -1 would mean B never listed it.
        return b.getGameIDDisposer().getIDOf(a.getNick());
    }

    /**
     * True only once the nick is in the host's list and no longer marked as joining.
     */
    private static boolean hasJoined(SettlersLobby host, String nick) {
        for (UserInGame user : ((UserInGameList) field(host, "mapUserList")).getUserList()) {
            if (user.getNick().equals(nick) && !user.isJoining()) return true;
        }
        return false;
    }

    @Test
    public void joinerReachesTheGameAndTheHostListsHim() {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        int id = announce(a, b);
        assertEquals("127.0.0.1", b.getGameIDDisposer().getIPOf(id));
        b.actionWantsToJoinGame(id);
        // beigetreten: Spielbildschirm, eigener Platz 1 besetzt
        waitFor(() -> shows(298, 453, HOSTGAME) && shows(500, 170, YELLOW), "the joined game");
        waitFor(() -> field(b, "gameState") instanceof GameStateInMinichat, "B in A's game");
        waitFor(() -> hasJoined(a, b.getNick()), "B in A's map user list");
        // wer beitritt, hat keinen HostObserver
        assertFalse(((SolveNor.GameStarter) field(b, "gameStarter")).isHostAway());
        endS3(b);
    }

    @Test
    public void joinIsNotReportedWhenS3ListsTwoGames() throws Exception {
        SettlersLobby[] lobbies = lobbiesInChat(2);
        SettlersLobby a = lobbies[0], b = lobbies[1];
        b.config.setGamePath(b.config.getGamePath() + " 2"); // das S3 von B zeigt zwei offene Spiele
        b.actionWantsToJoinGame(announce(a, b));
        waitFor(() -> errors().contains("mehrere offene Spiele"), "the error at B");
        // Checked directly once the error has been seen: the failed join leaves B in the lobby,
        // and A's list must shrink back to A alone.
        assertTrue(field(b, "gameState") instanceof GameStateInLobby);
        waitFor(() -> ((UserInGameList) field(a, "mapUserList")).getUserList().size() == 1, "A's list without B");
        endS3(b);
    }

    @Test
    public void missingMapIsSentByTheHost() throws Exception {
        // A fresh game folder with an empty Map/MULTI directory, so B lacks Insel.map and must
        // fetch it from A.
        Path game = Files.createTempDirectory("s3game");
        Path map = game.resolve("Map/MULTI/Insel.map");
        Files.createDirectories(map.getParent());
        File temp = new File(System.getProperty("java.io.tmpdir"));
        // Removes any mapIn.dat left in the temp folder from an earlier run.
        new File(temp, "mapIn.dat").delete();
        try {
            // A keeps the default game path under stubs/s3, which holds the map; only B's path
            // points to the temp folder.
            SettlersLobby a = registeredLobby(newNick());
            SettlersLobby b = newLobby();
            b.config.setGamePath(game + "/s3.exe");
            register(b, newNick());
            announce(a, b);
            // nach dem zweiten Aufbau des Hauptfensters fragt ein Klick auf das Spiel einmal an
            applySettings(b);
            // The click is dispatched on the event thread with row 0 selected, so the table's
            // mouse handler sees A's game as the chosen one.
            JTable table = (JTable) field(b.getGUI(), "tableGames");
            SwingUtilities.invokeAndWait(() -> {
                table.setRowSelectionInterval(0, 0);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 5, 1, false));
            });
            // The download dialog must already be visible when invokeAndWait returns.
            assertTrue(((JFrame) field(b.getGUI(), "mapDownloadDialog")).isVisible());
            String available = "Die Karte steht jetzt zur Verfügung.";
            StringBuilder shown = new StringBuilder();
            // errors() closes the dialogs it reads, so each poll appends their texts to shown and
            // the whole text can be searched afterwards.
            waitFor(() -> shown.append(errors()).indexOf(available) >= 0, "the map at B");
            Thread.sleep(3000); // eine zweite Anfrage braechte eine zweite Meldung
            // Once the one expected notice is removed, no other collected text may mention Karte.
            assertFalse(shown.append(errors()).toString().replaceFirst(available, "").contains("Karte"));
            // B's copy must equal A's file byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/s3/Map/MULTI/Insel.map")), Files.readAllBytes(map));
        } finally {
            // Files.deleteIfExists cannot remove a directory that is not empty, so the deletions
            // go from the innermost entry outwards.
            Files.deleteIfExists(map);
            Files.deleteIfExists(map.getParent());
            Files.deleteIfExists(map.getParent().getParent());
            Files.deleteIfExists(game);
            new File(temp, "mapOut.dat").delete();
        }
    }

    @Test
    public void corruptMapIsDroppedAndTheNextCanCome() throws Exception {
        File temp = new File(System.getProperty("java.io.tmpdir"));
        File mapIn = new File(temp, "mapIn.dat"), map = new File(temp, "Kaputt.map");
        Files.write(mapIn.toPath(), "keine gepackte Karte".getBytes());
        // DccFileTransfer's constructor is not reachable from here, so it is looked up by
        // reflection using PircBot's DccManager type and opened with setAccessible.
        Constructor<DccFileTransfer> c = DccFileTransfer.class.getDeclaredConstructor(PircBot.class,
                Class.forName("org.jibble.pircbot.DccManager"), File.class, String.class, int.class);
        c.setAccessible(true);
        try {
            // The transfer has no bot or manager, receives into mapIn and names host as the
            // sender; transferMap must throw IOException on the plain text, and the next line
            // fails the test if it returns instead.
            new TransferMap(temp + File.separator, temp + File.separator, null, null).transferMap(c.newInstance(null, null, mapIn, "host", 0), map.getPath());
            throw new AssertionError("unpacked a corrupt map");
        } catch (IOException e) {
            // After the failure, neither the received file nor the target map may remain.
            assertFalse(mapIn.exists() || map.exists());
        }
    }
}
