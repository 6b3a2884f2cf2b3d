/*
 * Checks GameIDDisposer's bookkeeping: ids rise with each added game, games are found by IP and
 * nick or by nick alone, and map, IP and user are read back by id. A dropped id returns empty
 * strings and is never handed out again.
 */
package ControlCenter;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameIDDisposerTest {
    @Test
    public void findsAndDropsGames() {
        GameIDDisposer d = new GameIDDisposer();
        int a = d.addGameAndGetID("1.1.1.1", "anna", "MULTI\\A.map");
        int b = d.addGameAndGetID("2.2.2.2", "bob", "MULTI\\B.map");
        int c = d.addGameAndGetID("3.3.3.3", "bob", "USER\\C.map");
        assertTrue(a < b && b < c);
        assertEquals(c, d.getIDOf("3.3.3.3", "bob"));
        assertEquals(-1, d.getIDOf("3.3.3.3", "anna"));
        // bob has two games, and the nick alone finds the first; once that game is dropped, the
        // nick finds c.
        assertEquals(b, d.getIDOf("bob"));
        assertEquals("USER\\C.map", d.getMapOf(c));
        assertEquals("2.2.2.2", d.getIPOf(b));
        assertEquals("anna", d.getUserOf(a));
        d.dropGame(b);
        assertEquals(c, d.getIDOf("bob"));
        assertEquals("", d.getIPOf(b) + d.getMapOf(b) + d.getUserOf(b));
        assertTrue(d.addGameAndGetID("4.4.4.4", "eve", "MULTI\\D.map") > c);
    }
}
