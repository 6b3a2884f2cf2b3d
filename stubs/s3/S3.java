// Stand-in for the game S3, which the lobby starts (config gamePath -> s3.exe) and drives by
// Robot clicks, keys and pixel reads (SolveNor.GameStarter, HostObserver, JoinObserver,
// AutoSaveTask, StopToolStoringTask). A borderless always-on-top window at (0,0), 1024x768, that
// draws screen by screen exactly the pixels those classes test. Arguments: the game folder (with
// Map/MULTI, Map/USER and Save) and, optionally, how many open games its game list shows (1 if not
// given). Run as a source file: java S3.java DIR [GAMES].
import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import javax.swing.*;

/**
 * Holds the current Screen and changes it only from click, which tests fixed screen-coordinate
 * boxes per screen, and key, which edits the two login fields, starts the game with Enter from
 * either lobby screen, saves with F9 in game and exits on Escape or Alt+F4. Choosing a map type
 * lists the .map files of Map/<type>, or the .mps files of Save, sorted, and accept hands the
 * chosen entry to open, which clears the amazons flag and sets slots so the first six are open and
 * the host, plus the joiner when joining, are taken. A save is a text file named by the current
 * time holding S3MPS, the map and the taken slots' names, and picking it again reads its second
 * line back as the map. paintComponent redraws every screen from these fields after each click or
 * key.
 */
public class S3 extends JPanel {
	enum Screen { MENU, NETWORK, LOGIN, GAMELIST, CREATE, HOSTGAME, JOINED, INGAME }

	static final Color YELLOW = new Color(255, 223, 0), GREY = new Color(123, 121, 123);
	final File dir;
	final JFrame frame = new JFrame();
	Screen screen = Screen.MENU;
	String[] fields = { "Spieler", "" }; // Name, IP-Adresse
	int field;
	boolean gameSelected;
	String type = "MULTI"; // RANDOM, MULTI, USER, Savegame
	String[] files = {};
	int top, selected = -1;
	String map;
	int[] slots = new int[8]; // 0 geschlossen, 1 frei, 2 besetzt
	int me; // eigener Platz: 0 beim Host, 1 beim Beitretenden
	boolean amazons;
	int games; // offene Spiele in der Spieleliste

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new S3(new File(args.length > 0 ? args[0] : "."), args.length > 1 ? Integer.parseInt(args[1]) : 1));
	}

	S3(File dir, int games) {
		this.dir = dir;
		this.games = games;
		new File(dir, "Save").mkdirs();
		setBackground(Color.BLACK);
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				focus();
				click(e.getXOnScreen(), e.getYOnScreen());
				repaint();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				key(e);
				repaint();
			}
		});
		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(this);
		frame.setBounds(0, 0, 1024, 768);
		frame.setVisible(true);
		focus();
	}

	void focus() {
		frame.toFront();
		requestFocus();
	}

	static boolean in(int x, int y, int x1, int y1, int x2, int y2) {
		return x >= x1 && x <= x2 && y >= y1 && y <= y2;
	}

	void click(int x, int y) {
		switch (screen) {
		case MENU:
			if (in(x, y, 40, 265, 200, 295)) screen = Screen.NETWORK;
			break;
		case NETWORK:
			if (in(x, y, 300, 135, 360, 150)) screen = Screen.LOGIN;
			break;
		case LOGIN:
			if (in(x, y, 440, 110, 700, 150)) field = 0;
			else if (in(x, y, 440, 186, 700, 226)) field = 1;
			else if (in(x, y, 640, 545, 760, 575)) {
				screen = Screen.CREATE;
				setType("MULTI");
			} else if (in(x, y, 100, 228, 200, 252)) {
				screen = Screen.GAMELIST;
				gameSelected = false;
			}
			break;
		case GAMELIST:
			if (in(x, y, 131, 319, 194, 334)) gameSelected = true;
			else if (gameSelected && in(x, y, 560, 555, 640, 585)) open(Screen.JOINED, "MULTI\\Insel.map");
			break;
		case CREATE:
			if (in(x, y, 110, 127, 230, 142)) setType("RANDOM");
			else if (in(x, y, 110, 167, 230, 182)) setType("MULTI");
			else if (in(x, y, 110, 192, 230, 207)) setType("USER");
			else if (in(x, y, 110, 217, 230, 232)) setType("Savegame");
			else if (in(x, y, 120, 250, 230, 431) && top + (y - 250) / 13 < files.length) selected = top + (y - 250) / 13;
			else if (in(x, y, 231, 245, 240, 342)) top = Math.max(0, top - 1);
			else if (in(x, y, 231, 343, 240, 440)) top = Math.max(0, Math.min(files.length - 14, top + 1));
			else if (in(x, y, 580, 455, 660, 480)) accept();
			break;
		case HOSTGAME:
			if (in(x, y, 40, 590, 140, 610)) screen = Screen.LOGIN; // Zurück: erstelltes Spiel verlassen
			if (in(x, y, 497, 117, 512, 132)) amazons = !amazons;
			for (int i = 1; i < 8; i++)
				if (slots[i] != 0 && in(x, y, 497, 147 + 20 * i, 512, 162 + 20 * i)) slots[i] = 3 - slots[i];
			// fall through: Start
		case JOINED:
			if (in(x, y, 650, 590, 750, 610)) screen = Screen.INGAME;
			break;
		default:
		}
	}

	void key(KeyEvent e) {
		int k = e.getKeyCode();
		if (k == KeyEvent.VK_ESCAPE || k == KeyEvent.VK_F4 && e.isAltDown()) System.exit(0);
		if (screen == Screen.LOGIN) {
			String s = fields[field];
			if (k == KeyEvent.VK_BACK_SPACE && !s.isEmpty()) s = s.substring(0, s.length() - 1);
			else if (k >= KeyEvent.VK_A && k <= KeyEvent.VK_Z) s += (char) (e.isShiftDown() ? k : k + 32);
			else if (k >= KeyEvent.VK_0 && k <= KeyEvent.VK_9 || k == KeyEvent.VK_SPACE || k == KeyEvent.VK_PERIOD) s += (char) k;
			else if (k == KeyEvent.VK_MINUS) s += e.isShiftDown() ? '_' : '-';
			fields[field] = s;
		} else if (k == KeyEvent.VK_ENTER && (screen == Screen.HOSTGAME || screen == Screen.JOINED)) screen = Screen.INGAME;
		else if (k == KeyEvent.VK_F9 && screen == Screen.INGAME) save();
	}

	// Kartenart wählen und ihre Dateien so sortiert wie Arrays.sort laden
	void setType(String t) {
		type = t;
		top = 0;
		selected = -1;
		boolean save = t.equals("Savegame");
		String ext = save ? ".mps" : ".map";
		String[] list = new File(dir, save ? "Save" : "Map/" + t).list((d, n) -> n.endsWith(ext));
		files = list == null ? new String[0] : list;
		Arrays.sort(files);
	}

	void accept() {
		if (type.equals("RANDOM")) open(Screen.HOSTGAME, "RANDOM");
		else if (selected >= 0 && !type.equals("Savegame")) open(Screen.HOSTGAME, type + "\\" + files[selected]);
		else if (selected >= 0) {
			try { // ein Spielstand spielt auf seiner Karte weiter
				open(Screen.HOSTGAME, Files.readAllLines(new File(dir, "Save/" + files[selected]).toPath(), StandardCharsets.ISO_8859_1).get(1));
			} catch (Exception e) {
				open(Screen.HOSTGAME, "Savegame\\" + files[selected]);
			}
		}
	}

	// Spiel mit 6 offenen Plätzen; besetzt sind der Host und beim Beitreten man selbst
	void open(Screen s, String m) {
		screen = s;
		map = m;
		amazons = false;
		me = s == Screen.HOSTGAME ? 0 : 1;
		for (int i = 0; i < 8; i++) slots[i] = i >= 6 ? 0 : i <= me ? 2 : 1;
	}

	String[] names() {
		String[] n = new String[8];
		int count = 0;
		for (int i = 0; i < 8; i++)
			if (slots[i] == 2) {
				count++;
				n[i] = i == me ? fields[0] : "Spieler" + count;
			}
		return n;
	}

	void save() {
		List<String> lines = new ArrayList<>(Arrays.asList("S3MPS", map));
		for (String n : names()) if (n != null) lines.add(n);
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mps";
		try {
			Files.write(new File(dir, "Save/" + name).toPath(), lines, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void fill(Graphics g, Color c, int x, int y, int w, int h) {
		g.setColor(c);
		g.fillRect(x, y, w, h);
	}

	static void text(Graphics g, String s, int x, int y) {
		g.setColor(Color.WHITE);
		g.drawString(s, x, y);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
		switch (screen) {
		case MENU:
			fill(g, new Color(255, 93, 24), 0, 0, 1024, 2);
			text(g, "S3-Stand-in: Hauptmenü", 40, 60);
			g.drawRect(40, 265, 160, 30);
			text(g, "Netzwerkspiel", 80, 284);
			break;
		case NETWORK:
			text(g, "Netzwerk: Protokoll wählen", 300, 100);
			text(g, "IPX", 300, 125);
			fill(g, YELLOW, 300, 140, 61, 7);
			text(g, "TCP/IP", 370, 147);
			text(g, "Modem", 300, 168);
			break;
		case LOGIN:
			String[] labels = { "Spielername", "IP-Adresse" };
			for (int f = 0; f < 2; f++) {
				int y = 120 + 76 * f;
				text(g, labels[f], 340, y + 16);
				g.setColor(f == field ? Color.WHITE : Color.DARK_GRAY);
				g.drawRect(440, y - 10, 260, 40);
				if (fields[f].isEmpty()) fill(g, YELLOW, 457, y, 2, 24);
				else text(g, fields[f], 470, y + 16);
			}
			g.setColor(Color.WHITE);
			g.drawRect(100, 228, 100, 24);
			text(g, "Login", 135, 244);
			g.drawRect(640, 545, 120, 30);
			text(g, "Spiel erstellen", 665, 564);
			break;
		case GAMELIST:
			text(g, "Offene Spiele", 135, 300);
			for (int i = 0; i < games; i++) {
				fill(g, YELLOW, 135, 322 + 13 * i, 56, 9);
				text(g, "Spiel von Spieler" + (i + 1) + " (MULTI\\Insel.map)", 205, 331 + 13 * i);
			}
			if (gameSelected) g.drawRect(131, 319, 63, 15);
			g.drawRect(560, 555, 80, 30);
			text(g, "OK", 592, 574);
			break;
		case CREATE:
			g.setColor(Color.DARK_GRAY);
			g.drawRect(0, 0, 799, 599);
			int[][] marks = { { 0, 0, 181, 199, 16 }, { 799, 0, 206, 235, 74 }, { 0, 599, 123, 158, 8 },
					{ 799, 599, 99, 125, 148 }, { 101, 101, 173, 195, 206 }, { 698, 101, 156, 170, 173 },
					{ 101, 498, 132, 138, 132 }, { 698, 498, 0, 8, 8 }, { 119, 108, 239, 231, 107 } };
			for (int[] m : marks) fill(g, new Color(m[2], m[3], m[4]), m[0], m[1], 1, 1);
			text(g, "Karte wählen", 300, 60);
			String[][] types = { { "RANDOM", "Zufallskarte" }, { "MULTI", "Mehrspieler" }, { "USER", "Eigene" }, { "Savegame", "Spielstand" } };
			int[] ys = { 135, 175, 200, 225 };
			for (int i = 0; i < 4; i++) {
				fill(g, type.equals(types[i][0]) ? new Color(200, 200, 200) : new Color(60, 60, 60), 116, ys[i] - 6, 10, 10);
				text(g, types[i][1], 132, ys[i] + 4);
			}
			if (type.equals("RANDOM")) text(g, "Zufallskarte: Einstellungen hier ohne Wirkung", 300, 150);
			for (int r = 0; r < 14 && top + r < files.length; r++) {
				int y = 250 + 13 * r;
				fill(g, YELLOW, 124, y, 77, 5);
				if (top + r == selected) fill(g, Color.WHITE, 243, y, 200, 13);
				g.setColor(top + r == selected ? Color.BLACK : Color.WHITE);
				g.drawString(files[top + r].substring(0, files[top + r].length() - 4), 245, y + 10);
			}
			fill(g, GREY, 229, 245, 11, 11);
			fill(g, GREY, 229, 429, 11, 11);
			g.setColor(Color.WHITE);
			g.drawRect(580, 455, 80, 25);
			text(g, "OK", 612, 472);
			break;
		case HOSTGAME:
		case JOINED:
			text(g, (screen == Screen.HOSTGAME ? "Spiel erstellt: " : "Spiel beigetreten: ") + map, 300, 80);
			fill(g, amazons ? new Color(255, 0, 255) : Color.BLACK, 500, 120, 10, 10);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(499, 119, 11, 11);
			text(g, "Amazonen", 520, 129);
			String[] names = names();
			for (int i = 0; i < 8; i++) {
				int y = 150 + 20 * i;
				fill(g, slots[i] == 2 ? YELLOW : slots[i] == 1 ? GREY : Color.BLACK, 500, y, 10, 10);
				g.setColor(Color.DARK_GRAY);
				g.drawRect(499, y - 1, 11, 11);
				text(g, slots[i] == 2 ? names[i] : slots[i] == 1 ? "frei" : "geschlossen", 520, y + 9);
			}
			fill(g, new Color(0, 28, 49), 250, 440, 100, 30);
			text(g, "Spiel erstellen", 360, 459);
			g.drawRect(650, 590, 100, 20);
			text(g, "Starten (Enter)", 660, 604);
			if (screen == Screen.HOSTGAME) {
				g.drawRect(40, 590, 100, 20);
				text(g, "Zurück", 70, 604);
			}
			break;
		case INGAME:
			fill(g, new Color(189, 215, 57), 0, 0, 1024, 6);
			text(g, "Im Spiel: " + map + "  (F9 speichert, Escape beendet)", 20, 40);
		}
	}
}
