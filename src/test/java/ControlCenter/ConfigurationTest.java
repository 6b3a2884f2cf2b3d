/*
 * Checks that the packaged initial configuration holds every key that loading reads, and that
 * values saved to config.xml are read back with their conversions applied. The save test changes
 * the real config.xml in the working directory and restores its original bytes in finally, even
 * when an assertion fails.
 */
package ControlCenter;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.util.Arrays;

import org.junit.Test;

import XMLCommunication.XMLCommunicator;
import XMLCommunication.XMLFiles;

public class ConfigurationTest {
    /**
     * Points the game path at the stub executable, so checks of the path don't need the real game.
     */
    private static final String S3 = new File("stubs/s3/s3.exe").getAbsolutePath();

    private static Configuration load() {
        Configuration config = new Configuration();
        // Both loading steps must succeed, first the default configuration and then the user file.
        assertTrue(config.loadDefaultConfig() && config.tryToLoadConfigOrDie());
        return config;
    }

    @Test
    public void initialFileHoldsEveryKeyTheLoadReads() throws Exception {
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        XMLFiles.createInitialFile(file.getPath());
        XMLCommunicator xml = XMLFiles.getInstance().getXMLCommunicatorOfFile(file.getPath());
        XMLCommunicator defaults = load().getDefaultConfig();
        // The keys that loading reads, as paths below the root element.
        for (String key : ("userName password gamePath serverURL channel timeOut url/mapDownload url/hilfe url/ip"
                + " encryption trustOnlyEncryptedMessages logfile defaultAwayMsg advancedSettings/settings"
                + " advancedSettings/mapChoosing fontSize awayTime localMode activateAwayOnIdle activateAwayOnGameStart"
                + " favoriteMaps/maxSize gameStarter/mapSelectDelayAfterClick gameStarter/mapSelectFast"
                + " gameStarter/colorCheckVariation inGame/autoSave inGame/autoSaveTimer inGame/autoSaveSoundFile"
                + " inGame/stopStoringTools saveWindowPosition windowPosition").split(" ")) {
            // Defaults are passed only so a missing key can be detected through the flag; the
            // value itself must not be null.
            assertNotNull(key, xml.getByPath(key, defaults));
        }
        // If any key had fallen back to the defaults, the flag would be true, so false proves the
        // initial file holds every key.
        assertFalse(xml.isDefaultValueWasUsed);
    }

    @Test
    public void savedValuesAndFavoritesSurviveReload() throws Exception {
        Configuration config = load();
        Path file = Paths.get("config.xml");
        byte[] usersFile = Files.readAllBytes(file);
        try {
            config.setGamePath(S3);
            // The file stores away time in whole seconds: 90500 ms is saved as 90 and read back as
            // 90000.
            config.setAwayTime(90500);
            // An empty sound file is written as "null" and read back as an empty string, as the
            // asserts below show.
            config.setAutoSaveSoundFile("");
            config.setSaveWindowPosition(false);
            // With at most 2 favorites, the invalid, savegame, empty and repeated entries added
            // next leave only Canyon and Arktis, in that order.
            config.setFavoriteMapsMaxSize(2);
            for (String map : new String[] { "MULTI\\Fehlt.map", "MULTI\\Canyon.map", "MULTI\\Arktis.map",
                    "Savegame\\x.mps", "", "MULTI\\Canyon.map" }) config.addFavoriteMap(map);
            assertTrue(config.saveCurrentConfiguration());
            String text = new String(Files.readAllBytes(file), "UTF-8");
            assertTrue(text, text.contains("<awayTime>90<") && text.contains("<autoSaveSoundFile>null<"));
            Configuration back = load();
            assertEquals(90000, back.getAwayTime());
            assertEquals("", back.getAutoSaveSoundFile());
            assertFalse(back.isSaveWindowPosition());
            assertEquals(Arrays.asList("MULTI\\Canyon.map", "MULTI\\Arktis.map"), back.getFavoriteMaps());
            assertTrue(back.isValidMap("RANDOM") && !back.isValidMap("MULTI\\Fehlt.map"));
        } finally {
            // Restores the user's configuration byte for byte.
            Files.write(file, usersFile);
        }
    }
}
