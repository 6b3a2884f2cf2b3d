/*
 * Shared base for tests that start real lobbies from the loaded configuration. Each lobby gets the
 * S3 under stubs/s3, a timeout and a channel owned by the test, and opens its login. Helpers
 * register nicks, gather lobbies that all list one another, rebuild the main window through the
 * settings, and read private GUI fields by reflection. waitFor polls a condition for up to 30
 * seconds, since lobbies react on other threads. config.xml is saved before each test; afterwards
 * every lobby logs out, all frames are disposed and the file is written back.
 */
package ControlCenter;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;

import GUI.S3User;

/**
 * Builds lobbies as main() does, against the stand-ins that stubs/start.sh starts, and reads what
 * their windows show.
 */
public abstract class LobbyTestBase {
    protected static final String PASSWORD = "geheim1";
    private static final Path CONFIG = Paths.get("config.xml");
    /**
     * Holds every lobby made through newLobby, so closeLobbies can log each one out.
     */
    private final List<SettlersLobby> lobbies = new ArrayList<SettlersLobby>();
    // jeder Test in einem eigenen Channel, damit der erste Benutzer Operator ist
    private final String channel = "#" + newNick();
    /**
     * Stays null when config.xml did not exist; nothing is written back then.
     */
    private byte[] savedConfig;

    @Before
    public void saveConfig() throws Exception {
        if (Files.exists(CONFIG)) savedConfig = Files.readAllBytes(CONFIG);
    }

    protected SettlersLobby newLobby() {
        Configuration config = new Configuration();
        // Fails the test at once if either load returns false.
        assertTrue(config.loadDefaultConfig() && config.tryToLoadConfigOrDie());
        config.setGamePath(new File("stubs/s3/s3.exe").getAbsolutePath());
        // These setters change only this lobby's own Configuration object.
        config.setTimeOut("20");
        config.setChannel(channel);
        SettlersLobby lobby = new SettlersLobby(config);
        lobby.actionWantsToLogin();
        lobbies.add(lobby);
        return lobby;
    }

    protected static String newNick() {
        // nanoTime modulo 10^12 is below 36^8, so the nick is "t" followed by at most 8 base-36
        // digits; values repeat only after 10^12 ns.
        return "t" + Long.toString(System.nanoTime() % 1000000000000L, 36);
    }

    /** A lobby whose user registered a fresh nick and is in the channel. */
    protected SettlersLobby registeredLobby(String nick) {
        return register(newLobby(), nick);
    }

    protected SettlersLobby register(final SettlersLobby lobby, String nick) {
        // Matching e-mails and twice PASSWORD pass the checks that LoginTest shows failing.
        lobby.actionRegister(nick, "a@b.de", "a@b.de", PASSWORD, PASSWORD);
        waitFor(() -> isShown(lobby, "windowMain") && chat(lobby).contains(""), "main window of " + nick);
        // A non-empty user list shows that the lobby has entered the channel.
        waitFor(() -> userListSize(lobby) > 0, "user list of " + nick);
        return lobby;
    }

    /** Registered lobbies in one channel, each listing all; the first is operator. */
    protected SettlersLobby[] lobbiesInChat(int count) {
        SettlersLobby[] result = new SettlersLobby[count];
        for (int i = 0; i < count; i++) result[i] = registeredLobby(newNick());
        for (SettlersLobby x : result) {
            for (SettlersLobby y : result) {
                // Every lobby must list every lobby, itself included, before the test goes on.
                waitFor(() -> user(x, y.getNick()) != null, y.getNick() + " in the list of " + x.getNick());
            }
        }
        return result;
    }

    /** Einstellungen and Übernehmen with the stored values: the main window is built anew. */
    protected static void applySettings(SettlersLobby lobby) {
        Configuration c = lobby.config;
        lobby.actionWantsToEditSettings();
        // The stored values are passed back unchanged, so the only effect is the rebuilt main
        // window.
        lobby.actionSettings(c.getGamePath(), c.getServerURL(), c.getTimeOut(), c.getChannel(), c.getDefaultAwayMsg());
        waitFor(() -> isShown(lobby, "windowMain"), "main window after the settings");
    }

    @After
    public void closeLobbies() throws Exception {
        for (SettlersLobby lobby : lobbies) {
            // Logging out before the frames are disposed lets the other lobbies drop the user.
            // config.xml is restored last, after anything the lobbies wrote.
            lobby.actionWantsToLogOut();
        }
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
        if (savedConfig != null) Files.write(CONFIG, savedConfig);
    }

    protected static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails with the description once 30 seconds have passed; a condition that is already
            // true returns without sleeping.
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Object field(Object object, String name) {
        // Walks up from the runtime class, so fields declared in a superclass are found too. The
        // first class declaring the name wins; if none does, IllegalArgumentException carries the
        // name.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // weiter in der Oberklasse
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    protected static boolean isShown(SettlersLobby lobby, String window) {
        return ((JFrame) field(lobby.getGUI(), window)).isVisible();
    }

    protected static String chat(SettlersLobby lobby) {
        Document document = (Document) field(lobby.getGUI(), "document");
        try {
            return document.getText(0, document.getLength());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static int userListSize(SettlersLobby lobby) {
        Object model = field(lobby.getGUI(), "usersOnline");
        // The model is null until the main window has been built, and that counts as an empty
        // list.
        return model == null ? 0 : ((javax.swing.ListModel<?>) model).getSize();
    }

    /** The entry of the nick in the lobby's user list, or null. */
    protected static S3User user(SettlersLobby lobby, String nick) {
        javax.swing.ListModel<?> model = (javax.swing.ListModel<?>) field(lobby.getGUI(), "usersOnline");
        // Nicks are compared exactly; the result is null when the model is not built yet or the
        // nick is absent.
        for (int i = 0; model != null && i < model.getSize(); i++) {
            S3User user = (S3User) model.getElementAt(i);
            if (user.getNick().equals(nick)) return user;
        }
        return null;
    }

    /** The rows of the table of open games, e.g. "[[name, map, 1/6, (!)]]". */
    protected static String games(SettlersLobby lobby) {
        // getDataVector's toString nests each row's brackets inside the outer ones, and the tests
        // match that text.
        return ((javax.swing.table.DefaultTableModel) field(lobby.getGUI(), "tableOfOpenGames")).getDataVector().toString();
    }

    /** The texts of the error dialogs that are open; they are closed. */
    protected static String errors() {
        StringBuilder result = new StringBuilder();
        for (Frame frame : Frame.getFrames()) {
            // Only visible frames titled exactly "S3 Lobby > Error" are read. Each is disposed
            // after reading, so a second call does not return the same text.
            if (frame.isVisible() && frame.getTitle().equals("S3 Lobby > Error")) {
                collectLabels((Container) frame, result);
                frame.dispose();
            }
        }
        return result.toString();
    }

    private static void collectLabels(Container container, StringBuilder result) {
        for (Component component : container.getComponents()) {
            // lange Texte bricht der Fehlerdialog mit <br> um
            if (component instanceof JLabel) result.append(((JLabel) component).getText().replace(" <br>", " "));
            if (component instanceof Container) collectLabels((Container) component, result);
        }
    }
}
