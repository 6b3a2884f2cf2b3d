/*
 * Checks CryptoSupport round trips: a message encoded with a nick and a prefix decodes correctly
 * only with the same nick, and passwords decode back while junk, a short arbitrary string or an
 * empty string decode to null.
 */
package CybeVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class CryptoSupportTest {
    private static final String TEXT = "s3Lobby;1;Grüße; äöü ß";

    @Test
    public void messageRoundTripNeedsTheSendersNick() {
        String encoded = CryptoSupport.encode(TEXT, "bob", "%");
        assertTrue(encoded.startsWith("%"));
        assertFalse(encoded.contains("Grüße") || encoded.contains("\n"));
        assertEquals(TEXT, CryptoSupport.decode(encoded, "bob", "%"));
        assertNotEquals(TEXT, CryptoSupport.decode(encoded, "eve", "%"));
    }

    @Test
    public void passwordRoundTripAndJunk() {
        assertEquals("geheim ä1", CryptoSupport.decodePw(CryptoSupport.encodePw("geheim ä1")));
        assertNull(CryptoSupport.decodePw("kein Passwort!"));
        assertNull(CryptoSupport.decodePw("AAAA"));
        assertNull(CryptoSupport.decodePw(""));
    }
}
