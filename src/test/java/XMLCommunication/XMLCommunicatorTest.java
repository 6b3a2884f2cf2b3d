/*
 * Checks XMLCommunicator path access on documents wrapped in a config root. It covers one-based
 * indexes, null past the end, a defaults document with a flag telling whether it supplied the
 * value, and writes that create missing elements and survive a save and reload.
 */
package XMLCommunication;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

public class XMLCommunicatorTest {
    private static XMLCommunicator xml(String body) throws Exception {
        return XMLFiles.getXMLCommunicatorOfStream(new ByteArrayInputStream(("<config>" + body + "</config>").getBytes("UTF-8")));
    }

    @Test
    public void readsIndexedPathsAndFallsBackToDefaults() throws Exception {
        XMLCommunicator x = xml("<a>1</a><url><ip>x</ip><ip>y</ip></url>");
        // Indexes count from 1, so ip[2] is the second ip element.
        assertEquals("y", x.getByPath("url/ip[2]"));
        assertNull(x.getByPath("url/ip[3]"));
        assertArrayEquals(new String[] { "x", "y" }, x.getAllByPath("url/ip"));
        XMLCommunicator defaults = xml("<a>2</a><b>3</b>");
        assertEquals("1", x.getByPath("a", defaults));
        assertFalse(x.isDefaultValueWasUsed);
        assertEquals("3", x.getByPath("b", defaults));
        assertTrue(x.isDefaultValueWasUsed);
    }

    @Test
    public void setCreatesMissingIndexedElementsAndSaveKeepsThem() throws Exception {
        XMLCommunicator x = xml("<favoriteMaps><maxSize>3</maxSize><map>a</map></favoriteMaps>");
        // Setting map[3] where only map[1] exists fills map[2] with an empty element, as the
        // reload shows.
        x.setByPath("favoriteMaps/map[3]", "c");
        x.setByPath("favoriteMaps/map[1]", "\u00e4");
        x.setByPath("neu/wert", "n");
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        // Saving and reading back also checks that the non-ASCII value keeps its character.
        x.saveInXMLFile(file.getPath());
        XMLCommunicator back = XMLFiles.getInstance().getXMLCommunicatorOfFile(file.getPath());
        assertArrayEquals(new String[] { "\u00e4", "", "c" }, back.getAllByPath("favoriteMaps/map"));
        assertEquals("3", back.getByPath("favoriteMaps/maxSize"));
        assertEquals("n", back.getByPath("neu/wert"));
    }
}
