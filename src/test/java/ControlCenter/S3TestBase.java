/*
 * Base for tests that run S3. A Robot clicks, presses keys and reads pixel colours on the screen.
 * Every lobby made here is remembered, so after each test any S3 its GameStarter launched is
 * destroyed, along with ownS3. The savegame folder is listed before each test; files that appear
 * later are what newSave reads, and they are deleted afterwards.
 */
package ControlCenter;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import SolveNor.GameStarter;
import SolveNor.S3Starter;

/**
 * Acts in the S3 stand-in as a human does and reads its screen (stubs/s3/S3.java); ends every S3
 * a test left running and deletes the savegames it caused.
 */
public abstract class S3TestBase extends LobbyTestBase {
    protected static final File SAVE = new File("stubs/s3/Save");
    /**
     * The colours that pixels are compared against; a match must be exact.
     */
    protected static final Color MENU = new Color(255, 93, 24), HOSTGAME = new Color(0, 28, 49),
            INGAME = new Color(189, 215, 57), YELLOW = new Color(255, 223, 0);
    protected Robot robot;
    protected Process ownS3;
    private final List<SettlersLobby> players = new ArrayList<SettlersLobby>();
    /**
     * File names in SAVE before the test began; any other name there counts as new.
     */
    private List<String> oldSaves;

    @Override
    protected SettlersLobby newLobby() {
        SettlersLobby lobby = super.newLobby();
        players.add(lobby);
        return lobby;
    }

    @Before
    public void rememberSaves() throws AWTException {
        robot = new Robot();
        oldSaves = saves();
    }

    @After
    public void endAllS3() throws Exception {
        for (SettlersLobby lobby : players) {
            Object starter = field(lobby, "gameStarter");
            // Both the starter and its s3Starter may be null when this lobby never launched S3.
            if (starter != null && field(starter, "s3Starter") != null) ((S3Starter) field(starter, "s3Starter")).destroyS3();
        }
        if (ownS3 != null) ownS3.destroy();
        for (String name : saves()) {
            if (!oldSaves.contains(name)) new File(SAVE, name).delete();
        }
    }

    private static List<String> saves() {
        String[] names = SAVE.list();
        // File.list returns null when the folder is missing, which counts here as no savegames.
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    /** How many S3 stand-ins run on this machine. */
    protected static int s3Processes() throws Exception {
        // pgrep -fc counts the processes whose full command line matches S3.java, so pgrep must be
        // available on the machine.
        return new java.util.Scanner(new ProcessBuilder("pgrep", "-fc", "S3.java").start().getInputStream()).nextInt();
    }

    protected boolean shows(int x, int y, Color color) {
        return robot.getPixelColor(x, y).equals(color);
    }

    protected void waitForPixel(int x, int y, Color color, String what) {
        waitFor(() -> shows(x, y, color), what);
    }

    protected void click(int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The 300 ms delay follows every click, before the next action.
        robot.delay(300);
    }

    /** Clicks where S3 does nothing, so it has the focus, and presses the key. */
    protected void key(int key) {
        click(900, 700);
        robot.keyPress(key);
        robot.keyRelease(key);
    }

    /** Escape ends the S3 that the lobby started. */
    protected void endS3(SettlersLobby lobby) {
        key(java.awt.event.KeyEvent.VK_ESCAPE);
        waitFor(() -> !((GameStarter) field(lobby, "gameStarter")).isS3Running(), "S3 of " + lobby.getNick() + " ended");
    }

    /** The lines of a savegame written since the test began. */
    protected List<String> newSave() {
        List<String> lines = new ArrayList<String>();
        waitFor(() -> {
            lines.clear();
            for (String name : saves()) {
                try {
                    // ISO-8859-1 maps every byte to a char, so decoding never fails; a file still
                    // being written may throw, and the next poll tries it again.
                    if (!oldSaves.contains(name)) lines.addAll(Files.readAllLines(new File(SAVE, name).toPath(), StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // noch nicht geschrieben
                }
            }
            // More than two lines are required, so the loop keeps polling through a partly written
            // file; a three-line savegame passes.
            return lines.size() > 2;
        }, "a new savegame");
        return lines;
    }
}
