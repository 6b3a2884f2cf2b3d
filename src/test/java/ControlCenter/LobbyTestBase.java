package ControlCenter;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.Document;

import org.junit.After;

/**
 * Builds lobbies as main() does, against the stand-ins that stubs/start.sh starts, and reads what
 * their windows show.
 */
public abstract class LobbyTestBase {
    protected static final String PASSWORD = "geheim1";
    private final List<SettlersLobby> lobbies = new ArrayList<SettlersLobby>();

    protected SettlersLobby newLobby() {
        Configuration config = new Configuration();
        assertTrue(config.loadDefaultConfig() && config.tryToLoadConfigOrDie());
        config.setGamePath(new File("stubs/s3/s3.exe").getAbsolutePath());
        config.setTimeOut("20");
        SettlersLobby lobby = new SettlersLobby(config);
        lobby.actionWantsToLogin();
        lobbies.add(lobby);
        return lobby;
    }

    protected static String newNick() {
        return "t" + Long.toString(System.nanoTime() % 1000000000000L, 36);
    }

    /** A lobby whose user registered a fresh nick and is in the channel. */
    protected SettlersLobby registeredLobby(String nick) {
        final SettlersLobby lobby = newLobby();
        lobby.actionRegister(nick, "a@b.de", "a@b.de", PASSWORD, PASSWORD);
        waitFor(() -> isShown(lobby, "windowMain") && chat(lobby).contains(""), "main window of " + nick);
        waitFor(() -> userListSize(lobby) > 0, "user list of " + nick);
        return lobby;
    }

    @After
    public void closeLobbies() {
        for (SettlersLobby lobby : lobbies) {
            lobby.actionWantsToLogOut();
        }
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    protected static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Object field(Object object, String name) {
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
        return model == null ? 0 : ((javax.swing.ListModel<?>) model).getSize();
    }

    /** The texts of the error dialogs that are open; they are closed. */
    protected static String errors() {
        StringBuilder result = new StringBuilder();
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && frame.getTitle().equals("S3 Lobby > Error")) {
                collectLabels((Container) frame, result);
                frame.dispose();
            }
        }
        return result.toString();
    }

    private static void collectLabels(Container container, StringBuilder result) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) result.append(((JLabel) component).getText());
            if (component instanceof Container) collectLabels((Container) component, result);
        }
    }
}
