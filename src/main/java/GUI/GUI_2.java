/*
 * Builds the lobby's Swing windows and switches between them: settings, login, registration, the
 * main chat window and a standalone game-options window, plus non-modal wait dialogs. Each display
 * method lays out its window with GroupLayout, fills the fields from its arguments or from
 * settlersLobby.config, and calls setNewCurrentActiveFrame, which hides the frame shown before.
 * Listener fields are registered once in the constructor and forward raw field text to
 * SettlersLobby methods. The chat side shares one StyledDocument and keeps the openGames vector
 * index-aligned with the rows of tableOfOpenGames. displayChat must run before the user-list,
 * game-table and on-demand panel methods, because it creates the models and panels they use.
 */
package GUI;

import ControlCenter.SettlersLobby;
import ControlCenter.Log;
import ControlCenter.state.UserInGameList;

import CybeVia.CryptoSupport;
import CybeVia.IrcUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Every window, panel and widget is a field created once with the instance, so repeated display
 * calls reuse the same components and only rebuild layouts, models and contents.
 */
public class GUI_2 {
	/**
	 * Loaded once in the constructor; it stays null if the read fails, and setIcon then leaves
	 * frames with their default icon.
	 */
	private Image icon;

	/**
	 * Panels für die verschiedenen GUI-Elemente. Es gibt bei diesen
	 * Panels ein Hauptpanel und je nach bedarf mehrere Unterpanels für die
	 * einzelenen Gruppen von GUI-Elementen.
	 *
	 * Funktionserklärung siehe bei den einzelnen Bereichen.
	 */
	// aufklappbares Panel für die erweiterten Einstellungen
	private HingedPanel pnlAdvancedSettings = new HingedPanel(false, false);
	// Name der Anwendung, erscheint in den Fenstertiteln
	public static final String PROGRAM_NAME = "http://gameportal.example 0.14b";

	// Fenster für die Einstellungen des Programms
	private JFrame windowSettings = new JFrame(PROGRAM_NAME + " > Einstellungen");
	// User-Interaktionsobjekte für GUI
	private JButton btnApply = new JButton("Übernehmen"); // Übernehmungs-Button für Einstellungen
	/**
	 * Opens the FileChooser through actionListenerToChooseS3Path and writes the chosen path into
	 * inputPath; nothing is saved until the settings are applied.
	 */
	private JButton btnSearchPath = new JButton("Durchsuchen"); // siehe inputPath
	/**
	 * Unlike the other settings, the sound file is written to the config as soon as it is chosen,
	 * not when Übernehmen is pressed.
	 */
	private JButton btnAutoSaveSoundFile = new JButton("Autosave Sound wählen"); // öffnet Dateiauswahlfenster für Soundfile
	/**
	 * Saves the advanced option selections first, then asks the lobby to open the standalone game
	 * options.
	 */
	private JButton btnIngameOptions = new JButton("nur Spieleoptionen"); // öffnet die Spieleoptionen

	/**
	 * Holds the game executable path as free text; it is passed unchanged to actionSettings on
	 * submit.
	 */
	private JTextField inputPath = new JTextField(); // Eingabefeld für den Pfad zur s3.exe
	/**
	 * Timeout in seconds, kept as text; the submit listener hands it to actionSettings without
	 * parsing it.
	 */
	private JTextField inputTimeout = new JTextField();
	/**
	 * Editable combo box that initComboBox fills with the configured default and the current
	 * value; the submit listener reads getSelectedItem().toString(), so it must not be empty when
	 * Übernehmen is pressed.
	 */
	private JComboBox inputURL = new JComboBox(); // Eingabefeld für die IRC-Server-URL
	/**
	 * Filled and read the same way as inputURL, with the configured default channel as its other
	 * entry.
	 */
	private JComboBox inputChannel = new JComboBox(); // Eingabefeld für den IRC-Channel
	private JTextField inputAwayMsg = new JTextField(); // Eingabefeld für Standardnachricht bei Abwesenheit

	/**
	 * Whole seconds of idle time; displaySettings gives it an IntegerPlainDocument and fills it
	 * from the config's milliseconds divided by 1000.
	 */
	private JTextField inputAwayTime = new JTextField();
	/**
	 * Font size as stored in the config without scaling; displayChat uses that value for the chat
	 * pane, the input line and the user list renderer.
	 */
	private JTextField inputFontSize = new JTextField();

	// erklärende Labels für die Einstellungen der Felder/Checkboxen
	private JLabel lblPath = new JLabel("Pfad zur s3.exe:");
	private JLabel lblTimeout = new JLabel("Zeitüberschreitung (in Sekunden):");
	private JLabel lblURL = new JLabel("URL zum IRC-Server:");
	private JLabel lblChannel = new JLabel("Channel:");
	private JLabel lblAwayMsg = new JLabel("Standardnachricht bei Abwesenheit:");
	private JLabel lblSeconds = new JLabel(" Sekunden");
	/**
	 * Shows only the file name with a leading space; it is set by displaySettings through
	 * getFileName and by the sound chooser listener.
	 */
	private JLabel lblAutoSaveSoundFile = new JLabel("");
	private JLabel lblFontSize = new JLabel(" Schriftgröße: ");

	private JPanel pnlSettings = new JPanel(); // Panel für die PNL_Einstellungen. Enthält alle Elemente für die Einstellungen des Programms
	/**
	 * Row that puts the idle checkbox, the seconds field and the unit label side by side inside
	 * the advanced section, using a gapless left FlowLayout.
	 */
	private JPanel pnlActivateAwayOnIdle = new JPanel();
	private JPanel pnlAutoSaveSoundFile = new JPanel();
	/**
	 * Row for the font size label and field, sharing the same FlowLayout instance as the idle row.
	 */
	private JPanel pnlFontSize = new JPanel();

	/**
	 * Written straight to config.setLocalMode on submit, outside the actionSettings call.
	 */
	private JCheckBox chbLocalMode = new JCheckBox("Betrieb im LAN");
	// legt fest, ob automatisch der Status "Abwesend" gesetzt werden soll, wenn der Benutzer eine bestimmte Zeit im Chat inaktiv ist
	private JCheckBox chbActivateAwayOnIdle = new JCheckBox("Automatischer Away Modus bei Inaktivität nach");
	/**
	 * Replaced by a new instance on each displaySettings call; the submit and "nur Spieleoptionen"
	 * listeners call writeSelectionToConfiguration on it, so both depend on the settings window
	 * having been shown at least once.
	 */
	private IngameOptionsConfigWindow pnlIngameOptionsForConfig;

	// Fenster für den Login eines Spielers
	private JFrame windowLogin = new JFrame(PROGRAM_NAME + " > Login");
	private JButton btnLogin = new JButton("Login"); // Button, um mit den vorhandenen Username und Passwort anmelden zu können
	private JButton btnGoToRegister = new JButton("Registrieren"); // wechselt zum Fenster für die Registrierung eines neuen Benutzers
	/**
	 * Settings can be reached from login, registration and the main window; all three buttons
	 * share actionListenerToOpenSettings.
	 */
	private JButton btnFromLoginToSettings = new JButton("Einstellungen");

	/**
	 * Passed to actionLogin as the third argument; displayLogin ticks it only when a stored
	 * password decodes to a non-null value.
	 */
	private JCheckBox storePasswordButton = new JCheckBox("Passwort speichern");

	/**
	 * Its char array is turned into a String only when the login listener fires.
	 */
	private JPasswordField inputPassword = new JPasswordField(); // Eingabefeld für das Passwort auf dem Login-Fenster
	private JTextField inputUser = new JTextField(); // Eingabefeld für Username auf dem Login-Fenster
	private JLabel lblUser = new JLabel("Benutzername:"); // Beschreibung für Eingabefeld von Username
	private JLabel lblPassword = new JLabel("Passwort:"); // Beschreibung für Eingabefeld von Passwort
	/**
	 * Gets a new GroupLayout on every displayLogin call.
	 */
	private JPanel pnlLogin = new JPanel();

	// Fenster für die Registrierung eines neuen Accounts
	private JFrame windowRegistration = new JFrame(PROGRAM_NAME + " > Registrieren");
	/**
	 * Goes back through actionWantsToLogin, so the lobby decides which window follows.
	 */
	private JButton btnBackToLogin = new JButton("Zurück zum Login"); // lässt das aktuelle Fenster schließen und das Loginfenster erscheinen
	private JButton btnRegister = new JButton("Registrieren"); // Button, um einen neuen Account anzulegen
	private JButton btnFromRegToSettings = new JButton("Einstellungen");

	/**
	 * Enter in this or any other registration field submits the whole form, the same as the
	 * Registrieren button.
	 */
	private JTextField inputRegisterMail = new JTextField(); // Eingabe der eMail Adresse beim ersten mal
	private JPasswordField inputRegisterPassword = new JPasswordField(); // Eingabe des Passwortes für den neuen Account beim ersten mal
	private JTextField inputRegisterRepeatMail = new JTextField(); // Wiederholung der Eingabe der eMail Adresse
	private JPasswordField inputRegisterRepeatPassword = new JPasswordField(); // Wiederholung der Eingabe des Passworts für den neuen Account
	private JTextField inputRegisterUser = new JTextField(); // Eingabefeld für den Username des neuen Accounts
	private JLabel lblRegisterMail = new JLabel("eMail-Adresse:"); // Erklärung für das Feld zur eMail-Eingabe
	private JLabel lblRegisterPassword = new JLabel("Passwort:"); // Erklärung für das Feld zur Passwortangabe
	private JLabel lblRegisterRepeatMail = new JLabel("Wiederholung eMail-Adresse:"); // Erklärung für das Feld zur Wiederholung der eingabe der eMail
	private JLabel lblRegisterRepeatPassword = new JLabel("Wiederholung Passwort:"); // Erklärung für das Feld zur Wiederholung der eingabe des Passworts
	private JLabel lblRegisterUser = new JLabel("Benutzername:"); // Erklärung für das Feld zur Eingabe des Benutzernamens

	/**
	 * Gets a new GroupLayout on every displayRegistration call.
	 */
	private JPanel pnlRegister = new JPanel();

	// Fenster, das während des Chattens benutzt wird
	private JFrame windowMain = new JFrame(PROGRAM_NAME);

	/**
	 * Also reachable by Alt+N and Ctrl+N through addKeyBindings.
	 */
	private JButton btnCreateGame = new JButton("Eigenes Spiel"); // erstellt ein neues Spiel
	private JButton btnHelp = new JButton("Hilfe"); // zeigt einen Hilfetext an
	private JButton btnLogout = new JButton("Logout"); // führt den Logout aus dem Chatbereich durch
	/**
	 * Also reachable by Alt+S; it shares actionListenerToSendMessage with Enter in inputMessage.
	 */
	private JButton btnSendMessage = new JButton("Senden"); // Button um Nachrichten des Spieler zu verschicken
	private JButton btnSettings = new JButton("Einstellungen"); // öffnet Fenster der Einstellungen

	// Bestandteile zum abrufen des Chats
	private JTextField inputMessage = new JTextField();
	/**
	 * Hosts tableGames; displayChat paints its viewport white so the empty area below the rows
	 * matches the table.
	 */
	private JScrollPane scrollPaneGames = new JScrollPane();
	/**
	 * Anonymous subclass that refuses editing in every cell, so a click selects a row for
	 * mouseAdapterToJoinGame instead of starting an editor.
	 */
	private JTable tableGames = new JTable() {
		public boolean isCellEditable(int x, int y) {
			return false;
		}
	};
	/**
	 * Anonymous subclass that only changes where tooltips appear; the model and renderer are set
	 * in displayChat.
	 */
	private JList listUsersOnline = new JList() {
		// Innere Klasse, um beim Mous über HinweisToolTips die gewünschte Position anzugeben
		public Point getToolTipLocation(MouseEvent event) {
			// For mouse-move events the tooltip is placed 10 px right of and 20 px below the
			// pointer, e.g. a pointer at (50, 30) gives (60, 50); other events use Swing's default
			// placement.
			if (event.getID() == MouseEvent.MOUSE_MOVED) {
				return new Point(event.getX() + 10, event.getY() + 20);
			} else {
				return super.getToolTipLocation(event);
			}
		}
	}; // Liste der angemeldeten User

	/**
	 * Right-hand column of the main window with the settings and logout buttons, the user list and
	 * the on-demand tab pane.
	 */
	private JPanel pnlEast = new JPanel();
	/**
	 * Centre of the main window with the game table, the topic line, the chat pane and the message
	 * input.
	 */
	private JPanel pnlSouth = new JPanel();

	private JScrollPane scrollPaneChat = new JScrollPane();
	/**
	 * Wraps the one-line message field; displayChat turns both of its scroll bars off.
	 */
	private JScrollPane scrollPaneMessage = new JScrollPane();
	private JScrollPane scrollPaneUsersOnline = new JScrollPane();

	/**
	 * Read-only view of the shared document; displayChat sets its caret to NEVER_UPDATE so only
	 * addMessage moves it.
	 */
	private JTextPane textpaneChat = new JTextPane();
	/**
	 * Created with this instance while fields are initialised, before settlersLobby is assigned,
	 * which is why the constructor hands the lobby over afterwards with setSettlersLobby.
	 */
	private MapChoosingDialog mapChoosingDialog = new MapChoosingDialog(this);
	/**
	 * Built in the constructor because it needs the lobby; the user list window and the options
	 * window below are created in displayChat and are null until then.
	 */
	private MapDownloadDialog mapDownloadDialog;
	private MapUserListWindow mapUserListWindow;
	private IngameOptionsWindow ingameOptionsWindow;

	/**
	 * Tab pane that holds the "Mitspieler" and "Spieloptionen" panels only while they are shown;
	 * makeComponentVisible adds and removes the tabs, and updateOnDemandWindowVisibility hides the
	 * pane when it is empty.
	 */
	private JTabbedPane onDemandWindow = new JTabbedPane();

	/**
	 * Non-modal AWT wait dialog; displayWait assigns a new dialog on each call, and closeWait
	 * disposes whichever one is referenced here.
	 */
	private Dialog waitDialog;

	/**
	 * Zugehörige Variablen für die Bereiche
	 */
	// Variablen für User
	private ListModel usersOnline; // Liste mit dem Model der Spieler
	// Variable für Spiele
	private Vector<String[]> openGames = new Vector<String[]>();
	/**
	 * Replaced by an empty model on each displayChat call, at the same time as openGames is
	 * cleared, so both start empty and grow in step through addGame.
	 */
	private DefaultTableModel tableOfOpenGames; // Model für die Tabelle der offenen Spiele
	/**
	 * One document is shared by every displayChat call and is not cleared anywhere in this class,
	 * so text from earlier sessions of the main window stays visible; every add*Message method
	 * appends to its end.
	 */
	StyledDocument document = new DefaultStyledDocument();
	/**
	 * Plain dark gray style, built in the constructor; messageStyleBold copies it and adds bold.
	 */
	SimpleAttributeSet messageStyle;
	SimpleAttributeSet messageStyleBold;
	/**
	 * Light grey italic style that addMessage uses when italic is requested without bold.
	 */
	SimpleAttributeSet programStyle;

	/**
	 * The frame that is currently shown; setNewCurrentActiveFrame hides it before switching, and
	 * the wait dialogs use it as their owner.
	 */
	protected JFrame currentActiveFrame;
	private SettlersLobby settlersLobby;
	/**
	 * Set by checkScrollPosition before each message and read by addMessage to decide whether the
	 * caret, and with it the view, moves to the end.
	 */
	private boolean doScroll = true;

	/**
	 * Read-only line above the chat; it starts with a single space and is filled by setTopic.
	 */
	private JTextField topic = new JTextField(" ");
	// Spieleoptionen bei der Erstellung eines Spiels (eigenes Fenster)

	private JFrame windowIngameOptions = new JFrame(PROGRAM_NAME + " > Spieleoptionen");
	/**
	 * Also bound to Alt+N and Ctrl+N in addKeyBindings, but only inside the standalone options
	 * window.
	 */
	private JButton btnCreateGameStandalone = new JButton("Eigenes Spiel"); // erstellt ein Spiel aus dem Spieleoptionsfenster
	/**
	 * Created on each displayIngameOptionsStandalone call; it stays null before that, which
	 * updateSelectedIngameOptions checks.
	 */
	private IngameOptionsWindow pnlIngameOptions;
	private JButton btnDefaultIngameSettings = new JButton("Standardwerte");
	/**
	 * Set by displayMapWait and cleared by closeMapWait.
	 */
	private JDialog waitMapDialog;
	/**
	 * One listener shared by the main, settings, login, registration and standalone options
	 * windows. JFrame notifies window listeners before it applies its EXIT_ON_CLOSE default, so
	 * this code runs before the program exits.
	 */
	private WindowAdapter windowAdapterToCloseWindow = new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
			// Only the main window's position is recorded, which lets displayChat restore it next
			// time; for the other windows the shutdown request alone is sent.
			if (evt.getSource().equals(windowMain)) {
				settlersLobby.setWindowMainPosition(windowMain.getLocation());
			}
			settlersLobby.actionWantsToKillProgramm();
		}
	}; // Listener für die Schließen-Knöpfe der Programmfenster

	/**
	 * Fired by the hinged panel when it opens or closes; pack resizes the settings window to the
	 * new content height, and the saved state lets the next displaySettings open it the same way.
	 */
	private ActionListener actionListenerToOpenAndCloseAdvancedSettings = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			windowSettings.pack();
			settlersLobby.config.setOpenedSettings(pnlAdvancedSettings.isOpened()); // Änderung wird in die Config eingetragen
		}
	};
	private ActionListener actionListenerToSubmitSettings = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// wenn "Übernehmen" für die Einstellungen geklickt wurde
			settlersLobby.actionSettings(inputPath.getText(), inputURL.getSelectedItem().toString(), inputTimeout.getText(), inputChannel.getSelectedItem()
			        .toString(), inputAwayMsg.getText());
			// Local mode and idle activation bypass actionSettings and are written to the config
			// directly.
			settlersLobby.config.setLocalMode(chbLocalMode.isSelected());
			settlersLobby.config.setActivateAwayOnIdle(chbActivateAwayOnIdle.isSelected());
			// The field holds seconds, the config stores milliseconds, e.g. 5 becomes 5000.
			// displaySettings divides by 1000 for display. An empty field keeps the stored value.
			if (!inputAwayTime.getText().isEmpty()) settlersLobby.config.setAwayTime(Integer.parseInt(inputAwayTime.getText()) * 1000);
			// An empty field keeps the stored font size; otherwise the number is stored as typed,
			// in points, with no conversion.
			if (!inputFontSize.getText().isEmpty()) settlersLobby.config.setFontSize(Integer.parseInt(inputFontSize.getText()));
			// Also saves the option widgets of the advanced section, which requires
			// displaySettings to have created pnlIngameOptionsForConfig.
			pnlIngameOptionsForConfig.writeSelectionToConfiguration();
		}
	};
	private ActionListener actionListenerToChooseS3Path = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			FileChooser fileChooser;

			Object source = evt.getSource();

			// When the source is a component, such as the browse button, it becomes the chooser's
			// parent so the dialog opens over the settings window; otherwise the chooser is
			// created without a parent.
			if (source instanceof Component) {
				fileChooser = new FileChooser((Component) source);
			} else {
				fileChooser = new FileChooser();
			}
			// The field takes whatever getPath returns; the path is only saved when the user
			// applies the settings.
			inputPath.setText(fileChooser.getPath());
		}
	};
	// Legt die Sound-Datei fest, die beim beenden des Automatischen Speichervorgangs abgespielt werden soll.
	private ActionListener actionListenerToChooseAutoSaveSoundFile = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File file) {
					// Accepts a file when the text after its last dot equals WAV in any letter
					// case, e.g. "alarm.Wav". A name without a dot is compared as a whole, because
					// lastIndexOf gives -1 and substring then starts at 0. Directories always pass
					// so the user can navigate.
					if (file.getName().substring(file.getName().lastIndexOf(".") + 1).toUpperCase().equals("WAV") || file.isDirectory()) {
						return true;
					}
					return false;
				}

				public String getDescription() {
					return "Wave Sounddatein (*.wav)";
				}
			});
			// Removes the "all files" entry so only the WAV filter is offered.
			fileChooser.setAcceptAllFileFilterUsed(false);
			int result = fileChooser.showOpenDialog((Component) evt.getSource());
			// Cancel or an error leaves both the config and the label unchanged; on approval the
			// absolute path is stored at once, and the label shows only the file name.
			if (result == JFileChooser.APPROVE_OPTION) {
				settlersLobby.config.setAutoSaveSoundFile(fileChooser.getSelectedFile().getAbsolutePath());
				lblAutoSaveSoundFile.setText(" " + fileChooser.getSelectedFile().getName());
			}
		}
	};
	private ActionListener actionListenerToLogin = new ActionListener() {
		// wenn Login geklickt wurde
		public void actionPerformed(ActionEvent evt) {
			// The char array from the password field becomes a String here and is passed with the
			// user name and the store flag.
			String password = new String(inputPassword.getPassword());
			settlersLobby.actionLogin(inputUser.getText(), password, storePasswordButton.isSelected());
		}
	};
	private ActionListener actionListenerToSubmitRegistration = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			String password = new String(inputRegisterPassword.getPassword());
			String repeatedPassword = new String(inputRegisterRepeatPassword.getPassword());
			// Both the email pair and the password pair are sent unchanged; this listener compares
			// neither pair.
			settlersLobby.actionRegister(inputRegisterUser.getText(), inputRegisterMail.getText(), inputRegisterRepeatMail.getText(), password, repeatedPassword);
		}
	};

	// öffnet die Registrierung eines neuen Accounts
	private ActionListener actionListenerToOpenRegistration = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The lobby decides which window follows; this listener only reports the wish.
			settlersLobby.actionWantsToRegister();
		}
	}; // der "Registrieren"-Button auf dem Loginfenster
	// öffnet die Einstellungen
	private ActionListener actionListenerToOpenSettings = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			settlersLobby.actionWantsToEditSettings();
		}
	};

	private ActionListener actionListenerToOpenLogin = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			settlersLobby.actionWantsToLogin();
		}
	}; // öffnet das Fenster für die Anmeldung
	// erstellt ein neues Spiel
	private Action actionListenerToCreateGame = new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
			settlersLobby.actionWantsToCreateGame();
		}
	};

	private Action actionListenerToCreateGameStandalone = new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
			// Same pattern as actionListenerToCreateGame, for the button in the standalone options
			// window.
			settlersLobby.actionWantsToCreateGameStandalone();
		}
	};

	private ActionListener actionListenerToHelp = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Help is produced by sending the chat command "/?" through the normal message path,
			// so its output appears in the chat pane.
			settlersLobby.actionChatMessage("/?");
		}
	}; // zeigt eine kurze Hilfe an

	// Listener, der beim klicken auf "nur Spieleoptionen" ausgeführt wird
	private ActionListener actionListenerToOpenIngameOptions = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Saves the current selections of the advanced section before asking the lobby to open
			// standalone options; this needs pnlIngameOptionsForConfig from displaySettings.
			pnlIngameOptionsForConfig.writeSelectionToConfiguration();
			settlersLobby.actionIngameOptionsStandalone();
		}
	};
	private ActionListener actionListenerToSetDefaultIngameOptions = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// After the lobby resets the options, updateSelectedIngameOptions refreshes both
			// option views later on the event thread.
			settlersLobby.actionDefaultIngameOptionsTasks();
			updateSelectedIngameOptions();
		}
	};
	private MouseAdapter mouseAdapterToJoinGame = new MouseAdapter() {
		// Every click on the table, single or double, that leaves a row selected asks the lobby to
		// join that game.
		public void mouseClicked(MouseEvent e) {
			// gameID der gewählten Zeile auslesen und actionWantsToJoinGame in SettlersLobby ausführen
			int selectedRow = tableGames.getSelectedRow();
			// The selected row index is also the index into openGames, because addGame appends to
			// both in step and the table is not sorted. Element 0 holds the game id as text, so a
			// row stored as ["17", name, ...] joins game 17.
			if (selectedRow != -1) {
				int gameIDOfSelectedRow = Integer.valueOf(openGames.get(selectedRow)[0]);
				settlersLobby.actionWantsToJoinGame(gameIDOfSelectedRow);
			}
		}
	}; // Tabelle mit den Spielen


	private ActionListener actionListenerToLogout = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			settlersLobby.actionWantsToLogOut();
		}
	}; // Logout-Button
	private ActionListener actionListenerToSendMessage = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// Text is sent as typed, including commands that start with "/", then the field is
			// cleared and gets focus back for the next line. The constructor limits this field
			// with a DocumentSizeFilter of 500.
			settlersLobby.actionChatMessage(inputMessage.getText());
			inputMessage.setText("");
			inputMessage.requestFocusInWindow();
		}
	}; // Button, um die Nachricht zu verschicken
	// bricht das Erstellen des Spiels ab
	private WindowListener windowListenerToAbortGame = new WindowAdapter() {
		// Closing the map choosing dialog aborts game creation; which abort is reported depends on
		// whether the lobby is in standalone options mode.
		public void windowClosing(WindowEvent evt) {
			if (settlersLobby.isIngameOptionsStandalone()) {
				settlersLobby.actionCreateGameAbortedStandalone();
			} else {
				settlersLobby.actionCreateGameAborted();
			}
		}
	}; // Listener, falls das Kartenauswahlfenster geschlossen wurde

	/**
	 * Diese Methode versucht die Bedeutung des Klicks in der Spielerliste einzuordnen.
	 *
	 *
	 * Ist der Klick nicht innerhalb der Liste oder ist er nicht einem Benutzer
	 * zugeordnet worden, wird <code>null</code> als Ergebnis zurückgeliefert.
	 *
	 * Wenn auf einen Benutzer geklickt wurde, wird dieser Benutzer zurückgeliefert.
	 */
	private S3User getClickedUser(MouseEvent event) {
		S3User user = null; // setze den Rückgabewert auf "null", also "kein User"
		// Only events that come from the user list are examined; a null event or any other source
		// gives null.
		if (event != null && event.getSource() == listUsersOnline) {
			try {
				Point p = event.getPoint(); // Punkt des Klicks
				// locationToIndex returns the nearest row, even for a click below the last entry,
				// and -1 when the list is empty. Any exception from the lookup is turned into null
				// by the catch below.
				int index = listUsersOnline.locationToIndex(p); // Index des Listeneintrags an dieser Stelle
				// Ausgabe gemäß Index
				Object obj = listUsersOnline.getModel().getElementAt(index);
				// Model entries that are not S3User instances are treated as "no user".
				if (obj instanceof S3User) {
					user = (S3User) obj;
				}
			} catch (Exception e) {
				user = null;
			}
		}
		return user;
	}

	/**
	 * Diese Methode ist verantwortlich, ein Fenster als aktuelles Fenster auszuwählen.
	 *
	 * Dabei wird das zur Zeit aktive Fenster unsichtbar geschaltet.
	 */
	private void setNewCurrentActiveFrame(JFrame frame) {
		// The null check covers the first call, when no frame is shown yet. If the same frame is
		// passed again, it is hidden and shown again.
		if (currentActiveFrame != null) {
			currentActiveFrame.setVisible(false);
		}
		currentActiveFrame = frame;
		currentActiveFrame.setVisible(true);
	}

	/**
	 * Die Methode ist dafür zuständig, den Einstiegspunkt (also die linke obere
	 * Ecke des Fensters) des übergebenen Components zurückzugeben, damit dieses
	 * Component genau mittig des Bildschirms liegt.
	 *
	 * Dabei wird die Bildschirmauflösung mit in die Berechnung einbezogen.
	 */

	protected static Point getCenterLocationForWindow(Component component) {
		// berechne die Position in der Mitte des Bildschirms
		Dimension frameSize = new Dimension(component.getWidth(), component.getHeight());
		// The component must already have its size, e.g. from pack or setSize, or it is centred as
		// if it were 0x0. A 1920x1080 screen and an 800x600 window give (560, 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int left = (screenSize.width - frameSize.width) / 2;
		int top = (screenSize.height - frameSize.height) / 2;

		return new Point(left, top);
	}

	public GUI_2(SettlersLobby settlersLobby) {
		try {
			// The icon is read from the class path; on an IOException icon stays null and setIcon
			// skips the call.
			icon = ImageIO.read(this.getClass().getResourceAsStream("/GUI/img/icon.png"));
		} catch (IOException e) {
			icon = null;
		}

		this.settlersLobby = settlersLobby;
		// The download dialog needs the lobby and this instance, so it is created here rather than
		// as a field initializer.
		mapDownloadDialog = new MapDownloadDialog(settlersLobby, this);
		mapChoosingDialog.setSettlersLobby(this.settlersLobby);

		((AbstractDocument) inputMessage.getDocument()).setDocumentFilter(new DocumentSizeFilter(500));

		/**
		 * Registrierung der ActionListener bei den Einstellungseinträgen
		 */

		btnAutoSaveSoundFile.addActionListener(actionListenerToChooseAutoSaveSoundFile);

		// Whenever the advanced section is toggled, the window is repacked and the new open state
		// is saved.
		pnlAdvancedSettings.addActionListener(actionListenerToOpenAndCloseAdvancedSettings);

		/**
		 * Registrierung der ActionListener bei den Einstellungsfenstern
		 */
		windowSettings.addWindowListener(windowAdapterToCloseWindow);

		btnSearchPath.addActionListener(actionListenerToChooseS3Path);
		btnApply.addActionListener(actionListenerToSubmitSettings);
		btnIngameOptions.addActionListener(actionListenerToOpenIngameOptions);

		// Pressing Enter in the path, timeout or away message field applies the settings just like
		// the button; the combo boxes and the numeric fields get no such listener here.
		inputPath.addActionListener(actionListenerToSubmitSettings);
		inputTimeout.addActionListener(actionListenerToSubmitSettings);
		inputAwayMsg.addActionListener(actionListenerToSubmitSettings);

		/**
		 * Registrierung der ActionListener bei den Registrierungsfenstern
		 */

		windowRegistration.addWindowListener(windowAdapterToCloseWindow);
		// The Registrieren button and Enter in any of the five fields below all send the same
		// form.
		btnRegister.addActionListener(actionListenerToSubmitRegistration);

		inputRegisterMail.addActionListener(actionListenerToSubmitRegistration);
		inputRegisterPassword.addActionListener(actionListenerToSubmitRegistration);
		inputRegisterRepeatMail.addActionListener(actionListenerToSubmitRegistration);
		inputRegisterRepeatPassword.addActionListener(actionListenerToSubmitRegistration);
		inputRegisterUser.addActionListener(actionListenerToSubmitRegistration);

		btnBackToLogin.addActionListener(actionListenerToOpenLogin);
		btnFromRegToSettings.addActionListener(actionListenerToOpenSettings);

		/**
		 * Registrierung der ActionListener bei den Loginfenstern
		 */

		windowLogin.addWindowListener(windowAdapterToCloseWindow);

		btnLogin.addActionListener(actionListenerToLogin);

		// Enter in either login field logs in, the same as clicking the button.
		inputPassword.addActionListener(actionListenerToLogin);
		inputUser.addActionListener(actionListenerToLogin);

		btnGoToRegister.addActionListener(actionListenerToOpenRegistration);
		btnFromLoginToSettings.addActionListener(actionListenerToOpenSettings);

		/**
		 * Registrierung der ActionListener beim Hauptfenster
		 */

		windowMain.addWindowListener(windowAdapterToCloseWindow);

		btnCreateGame.addActionListener(actionListenerToCreateGame);
		btnHelp.addActionListener(actionListenerToHelp);
		btnSettings.addActionListener(actionListenerToOpenSettings);
		btnLogout.addActionListener(actionListenerToLogout);

		btnSendMessage.addActionListener(actionListenerToSendMessage);

		inputMessage.addActionListener(actionListenerToSendMessage);
		// mouseAdapterToWhisper is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		listUsersOnline.addMouseListener(mouseAdapterToWhisper);
		tableGames.addMouseListener(mouseAdapterToJoinGame);
		// Clicks in the chat pane go to a UrlListener.
		textpaneChat.addMouseListener(new UrlListener());

		/**
		 * Registrierung des ActionListeners, der das Erstellen eines Spiels abbricht
		 */
		mapChoosingDialog.addWindowListener(windowListenerToAbortGame);

		// Listeners für das Spieleoptionsfenster registrieren
		windowIngameOptions.addWindowListener(windowAdapterToCloseWindow);
		// Resets the options through the lobby and then refreshes the views.
		btnDefaultIngameSettings.addActionListener(actionListenerToSetDefaultIngameOptions);
		btnCreateGameStandalone.addActionListener(actionListenerToCreateGameStandalone);

		messageStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(messageStyle, Color.DARK_GRAY);

		// The copy constructor takes over the dark gray colour, so the bold style differs from
		// messageStyle only in weight.
		messageStyleBold = new SimpleAttributeSet(messageStyle);
		StyleConstants.setBold(messageStyleBold, true);

		programStyle = new SimpleAttributeSet();
		// Grey (150, 150, 150) italic, used for server lines and for notice headers.
		StyleConstants.setForeground(programStyle, new Color(150, 150, 150));
		StyleConstants.setItalic(programStyle, true);

		// Key bindings are installed once, because the buttons are fields that live as long as
		// this instance.
		addKeyBindings();
		// Tooltips appear at once and stay for 7000 ms; ToolTipManager is shared, so this affects
		// every component in the application.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		ToolTipManager.sharedInstance().setDismissDelay(7000);
	}

	/**
	 * Funktion zur Anzeige des Einstellungsfensters mit Anzeige der alten Einstellungen
	 */

	public void displaySettings(String gamePath, String serverURL, String timeOut, String channel, String defaultAwayMsg) {
		// The settings window can be shown many times; each call rebuilds its layout and refills
		// its fields from the arguments and the config.
		setIcon(windowSettings);

		// Eigenschaften des Fensters
		windowSettings.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		windowSettings.getContentPane().setBackground(Color.white);
		windowSettings.setResizable(false);

		// Eigenschaften des Panels
		pnlSettings.setBackground(new Color(255, 255, 255));
		pnlSettings.setBorder(BorderFactory.createTitledBorder(null, " Einstellungen ", TitledBorder.DEFAULT_JUSTIFICATION,
		        TitledBorder.DEFAULT_POSITION, new Font("Trebuchet MS italic", Font.BOLD, 17), new Color(200, 200, 200)));

		// Eigenschaften der einzelenen Komponenten/Optionen/...
		chbActivateAwayOnIdle.setBackground(new Color(255, 255, 255));
		chbLocalMode.setBackground(new Color(255, 255, 255));
		// Hintergrundfarben
		inputPath.setBackground(new Color(241, 246, 255));
		inputURL.setBackground(new Color(241, 246, 255));
		inputURL.getEditor().getEditorComponent().setBackground(new Color(241, 246, 255));
		inputChannel.setBackground(new Color(241, 246, 255));
		inputChannel.getEditor().getEditorComponent().setBackground(new Color(241, 246, 255));
		inputTimeout.setBackground(new Color(241, 246, 255));
		inputAwayMsg.setBackground(new Color(241, 246, 255));
		inputAwayTime.setBackground(new Color(241, 246, 255));
		inputFontSize.setBackground(new Color(241, 246, 255));

		// Replacing the documents drops any earlier text; the fields are filled only at the end of
		// this method, so that order must be kept.
		inputAwayTime.setDocument(new IntegerPlainDocument());
		inputFontSize.setDocument(new IntegerPlainDocument());
		// One gapless left FlowLayout is shared by the idle row and the font size row.
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);

		pnlActivateAwayOnIdle.setBackground(new Color(255, 255, 255));
		pnlActivateAwayOnIdle.setLayout(flowLayout);
		// Repeated calls add the same components again; Swing first removes a component from its
		// old parent, so the rows do not grow duplicates.
		pnlActivateAwayOnIdle.add(chbActivateAwayOnIdle);
		pnlActivateAwayOnIdle.add(inputAwayTime);
		pnlActivateAwayOnIdle.add(lblSeconds);

		pnlAutoSaveSoundFile.setBackground(new Color(255, 255, 255));
		pnlAutoSaveSoundFile.setLayout(new BorderLayout());
		pnlAutoSaveSoundFile.add(btnAutoSaveSoundFile, BorderLayout.WEST);
		pnlAutoSaveSoundFile.add(lblAutoSaveSoundFile, BorderLayout.CENTER);
		pnlFontSize.setBackground(new Color(255, 255, 255));
		pnlFontSize.setLayout(flowLayout);
		pnlFontSize.add(lblFontSize);
		pnlFontSize.add(inputFontSize);
		// A new config panel replaces the previous one on each call, and its autosave row and tool
		// checkbox are placed in the advanced section below.
		pnlIngameOptionsForConfig = new IngameOptionsConfigWindow(this, settlersLobby);
		pnlAdvancedSettings.setBackground(new Color(255, 255, 255));
		// The content panel is cleared and refilled with exactly six rows, matching the 6 by 1
		// GridLayout.
		pnlAdvancedSettings.getContentPanel().removeAll();
		pnlAdvancedSettings.getContentPanel().setLayout(new GridLayout(6, 1));
		pnlAdvancedSettings.getContentPanel().add(pnlActivateAwayOnIdle);
		pnlAdvancedSettings.getContentPanel().add(chbLocalMode);
		pnlAdvancedSettings.getContentPanel().add(pnlFontSize);
		pnlAdvancedSettings.getContentPanel().add(pnlIngameOptionsForConfig.getPnlAutosave());
		pnlAdvancedSettings.getContentPanel().add(pnlAutoSaveSoundFile);
		pnlAdvancedSettings.getContentPanel().add(pnlIngameOptionsForConfig.getCheckBoxStopStoringTools());

		// Restores the open or closed state saved by actionListenerToOpenAndCloseAdvancedSettings.
		pnlAdvancedSettings.setContentVisible(settlersLobby.config.isOpenedSettings());
		btnApply.setText("Übernehmen");
		inputURL.setBackground(new Color(241, 246, 255));
		inputChannel.setBackground(new Color(241, 246, 255));
		inputTimeout.setBackground(new Color(241, 246, 255));
		inputAwayMsg.setBackground(new Color(241, 246, 255));

		// Layout des Panels

		GroupLayout pnlSettingsLayout = new GroupLayout(pnlSettings);
		pnlSettings.setLayout(pnlSettingsLayout);
		// Labels form a right-aligned column with the fields 14 px to their right and stretching;
		// the path field shares its row with the browse button, and the two bottom buttons sit at
		// the right, separated by a gap that can grow up to 50 px.
		pnlSettingsLayout.setHorizontalGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(pnlSettingsLayout.createSequentialGroup().addGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
		                .addComponent(lblPath).addComponent(lblURL).addComponent(lblTimeout).addComponent(lblAwayMsg).addComponent(lblChannel))
		                .addGap(14, 14, 14)
		                .addGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
		                        pnlSettingsLayout.createSequentialGroup().addComponent(inputPath, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnSearchPath))
		                        .addComponent(inputURL, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
		                        .addComponent(inputChannel, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
		                        .addComponent(inputTimeout, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
		                        .addComponent(inputAwayMsg, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)).addContainerGap())
		        .addGroup(pnlSettingsLayout.createSequentialGroup().addContainerGap().addComponent(pnlAdvancedSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
		                Short.MAX_VALUE).addContainerGap()).addGroup(
		                GroupLayout.Alignment.TRAILING,
		                pnlSettingsLayout.createSequentialGroup().addContainerGap(217, Short.MAX_VALUE).addComponent(btnApply).addGap(0, 50, Short.MAX_VALUE)
		                        .addComponent(btnIngameOptions).addContainerGap()));
		// Rows from top to bottom: path, URL, channel, timeout, away message, the advanced panel
		// at its preferred height, then the buttons; the leading gap can grow, so spare height
		// goes above the rows.
		pnlSettingsLayout.setVerticalGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlSettingsLayout
		                .createSequentialGroup()
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addGroup(
		                        pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnSearchPath).addComponent(lblPath)
		                                .addComponent(inputPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblURL).addComponent(inputURL,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblChannel).addComponent(inputChannel,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblTimeout).addComponent(inputTimeout,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblAwayMsg).addComponent(inputAwayMsg,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(pnlAdvancedSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(pnlSettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnApply).addComponent(btnIngameOptions))));

		// Layout des Fensters
		GroupLayout layout = new GroupLayout(windowSettings.getContentPane());
		windowSettings.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap()
		                .addComponent(pnlSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap()
		                .addComponent(pnlSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		windowSettings.pack();

		// Einpflegen der Felder
		inputPath.setText(gamePath);
		// Each combo box gets the configured default as its first entry when it differs from the
		// current value, then the current value, which is selected; both stay editable.
		initComboBox(inputURL, settlersLobby.config.getDefaultServerURL(), serverURL);
		initComboBox(inputChannel, settlersLobby.config.getDefaultChannel(), channel);
		inputTimeout.setText(timeOut);
		inputAwayMsg.setText(defaultAwayMsg);
		// The config keeps milliseconds, e.g. 300000 shows as 300; integer division drops any
		// remainder below one second.
		inputAwayTime.setText(Integer.toString(settlersLobby.config.getAwayTime() / 1000));
		inputFontSize.setText(Integer.toString(settlersLobby.config.getFontSize()));

		chbLocalMode.setSelected(settlersLobby.config.isLocalMode());
		chbActivateAwayOnIdle.setSelected(settlersLobby.config.isActivateAwayOnIdle());

		// getFileName turns the stored path into a short label or into a notice that no sound is
		// chosen.
		lblAutoSaveSoundFile.setText(" " + getFileName(settlersLobby.config.getAutoSaveSoundFile()));
		// Centred over the main window; while the main window is not showing, Swing centres the
		// window on screen instead.
		windowSettings.setLocationRelativeTo(windowMain);
		setNewCurrentActiveFrame(windowSettings);
		btnSearchPath.requestFocus();

	}

	/**
	 * Returns a display label: a fixed notice for an empty path, otherwise the text after the last
	 * backslash, e.g. "C:\sounds\done.wav" gives "done.wav". A path without any backslash is
	 * returned whole. The argument must not be null.
	 */
	private String getFileName(String autoSaveSoundFile) {
		if (autoSaveSoundFile.equals("")) {
			return "keine Sound gewählt.";
		} else {
			if (autoSaveSoundFile.lastIndexOf("\\") == -1) {
				return autoSaveSoundFile;
			} else {
				return autoSaveSoundFile.substring(autoSaveSoundFile.lastIndexOf("\\") + 1);
			}
		}
	}

	/**
	 * set icon for the given window
	 *
	 * @param frame
	 */
	public void setIcon(JFrame frame) {
		// Frames keep their default icon when loading failed in the constructor.
		if (icon != null) {
			frame.setIconImage(icon);
		}
	}

	/**
	 * Funktion zur Anzeige des Loginfensters mit Anzeige der alten Userdaten, falls
	 * vorhanden
	 */

	public void displayLogin(String userName, String encryptedPassword) {
		// The login window is rebuilt on each call and refilled from the arguments.
		setIcon(windowLogin);

		// Einstellungen des Fensters
		windowLogin.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		windowLogin.getContentPane().setBackground(Color.white); // Hintergrundfarbe weiß
		windowLogin.setResizable(false);

		// Einstellungen des Panels
		pnlLogin.setBorder(BorderFactory.createTitledBorder(null, " Login ", TitledBorder.DEFAULT_JUSTIFICATION,
		        TitledBorder.DEFAULT_POSITION, new Font("Trebuchet MS italic", Font.BOLD, 17), new Color(200, 200, 200)));
		pnlLogin.setBackground(new Color(255, 255, 255));

		// Einstellungen für die Komponentenobjekte/Auswahloptionen/...
		inputUser.setBackground(new Color(241, 246, 255));
		inputPassword.setBackground(new Color(241, 246, 255));

		storePasswordButton.setBackground(Color.white);
		// Unticked by default; the stored-password branch below may tick it again.
		storePasswordButton.setSelected(false);

		// Layout des Panels

		GroupLayout pnlLoginLayout = new GroupLayout(pnlLogin);
		pnlLogin.setLayout(pnlLoginLayout);
		pnlLoginLayout.setHorizontalGroup(pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlLoginLayout
		                .createSequentialGroup()
		                .addContainerGap()
		                .addGroup(
		                        pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lblUser).addComponent(lblPassword)).addGap(10, 10, 10)
		                .addGroup(
		                        pnlLoginLayout
		                                .createParallelGroup(GroupLayout.Alignment.LEADING)
		                                .addGroup(
		                                        pnlLoginLayout.createSequentialGroup().addComponent(btnLogin, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
		                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnGoToRegister, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
		                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnFromLoginToSettings, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE))
		                                .addComponent(storePasswordButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                                .addComponent(inputPassword, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
		                                .addComponent(inputUser, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)).addContainerGap()));
		pnlLoginLayout.setVerticalGroup(pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlLoginLayout
		                .createSequentialGroup()
		                .addContainerGap()
		                .addGroup(
		                        pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblUser).addComponent(inputUser,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblPassword).addComponent(inputPassword,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(5)
		                .addComponent(storePasswordButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(21, 21, 21)
		                .addGroup(pnlLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnLogin).addComponent(btnGoToRegister)
		                                .addComponent(btnFromLoginToSettings)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Layout des Fensters
		GroupLayout layout = new GroupLayout(windowLogin.getContentPane());
		windowLogin.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap().addComponent(pnlLogin, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap().addComponent(pnlLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		windowLogin.pack();

		// Einpflegen der Felder
		inputUser.setText(userName);

		// A stored password is decoded with CryptoSupport. If decoding yields null, the field
		// stays empty and the box unticked; otherwise the decoded text is filled in and the box
		// ticked. A null or empty argument also leaves the field empty.
		if ((encryptedPassword != null) && !encryptedPassword.isEmpty()) {
			String decryptedPassword = CryptoSupport.decodePw(encryptedPassword);
			if (decryptedPassword == null) {
				storePasswordButton.setSelected(false);
				decryptedPassword = "";
			} else {
				storePasswordButton.setSelected(true);
			}
			inputPassword.setText(decryptedPassword);
		} else {
			inputPassword.setText("");
		}
		// Centred over the main window, or on screen while that window is not showing.
		windowLogin.setLocationRelativeTo(windowMain);
		setNewCurrentActiveFrame(windowLogin);
		inputUser.requestFocus();
	}

	/**
	 * Funktion zur Anzeige des Registrierfensters mit Anzeige der alten Userdaten,
	 * falls vorhanden
	 */

	public void displayRegistration(String userName, String eMail, String eMailConfirmation) {
		// The registration window is rebuilt on each call and refilled from the arguments.
		setIcon(windowRegistration);

		// Einstellungen des Fensters
		windowRegistration.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		windowRegistration.getContentPane().setBackground(Color.white); // Hintergrundfarbe weiß
		windowRegistration.setResizable(false);

		// Einstellungen des Panels
		pnlRegister.setBackground(new Color(255, 255, 255));
		pnlRegister.setBorder(BorderFactory.createTitledBorder(null, " Registrieren ", TitledBorder.DEFAULT_JUSTIFICATION,
		        TitledBorder.DEFAULT_POSITION, new Font("Trebuchet MS italic", Font.BOLD, 17), new Color(200, 200, 200)));

		// Einstellungen für die Komponentenobjekte/Auswahloptionen/...
		inputRegisterUser.setBackground(new Color(241, 246, 255));
		inputRegisterMail.setBackground(new Color(241, 246, 255));
		inputRegisterRepeatMail.setBackground(new Color(241, 246, 255));
		inputRegisterPassword.setBackground(new Color(241, 246, 255));
		inputRegisterRepeatPassword.setBackground(new Color(241, 246, 255));

		// Layout des Panels

		GroupLayout pnlRegisterLayout = new GroupLayout(pnlRegister);
		pnlRegister.setLayout(pnlRegisterLayout);
		// Labels form a right-aligned column with the fields 12 px to their right and stretching;
		// the three buttons share the bottom row at fixed or preferred widths.
		pnlRegisterLayout.setHorizontalGroup(pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlRegisterLayout
		                .createSequentialGroup()
		                .addContainerGap()
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lblRegisterRepeatPassword).addComponent(
		                                lblRegisterRepeatMail).addComponent(lblRegisterMail).addComponent(lblRegisterUser).addComponent(lblRegisterPassword))
		                .addGap(12, 12, 12)
		                .addGroup(
		                        pnlRegisterLayout
		                                .createParallelGroup(GroupLayout.Alignment.LEADING)
		                                .addGroup(
		                                        GroupLayout.Alignment.TRAILING,
		                                        pnlRegisterLayout.createSequentialGroup()
		                                                .addComponent(btnRegister, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
		                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                .addComponent(btnBackToLogin, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
		                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                .addComponent(btnFromRegToSettings, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
		                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
		                                .addComponent(inputRegisterPassword, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
		                                .addComponent(inputRegisterRepeatMail, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
		                                .addComponent(inputRegisterMail, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
		                                .addComponent(inputRegisterUser, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
		                                .addComponent(inputRegisterRepeatPassword, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)).addContainerGap()));
		pnlRegisterLayout.setVerticalGroup(pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlRegisterLayout
		                .createSequentialGroup()
		                .addContainerGap()
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(inputRegisterUser, GroupLayout.PREFERRED_SIZE,
		                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblRegisterUser))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(inputRegisterMail, GroupLayout.PREFERRED_SIZE,
		                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblRegisterMail))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblRegisterRepeatMail).addComponent(
		                                inputRegisterRepeatMail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(inputRegisterPassword,
		                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lblRegisterPassword))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblRegisterRepeatPassword).addComponent(
		                                inputRegisterRepeatPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(20, 20, 20)
		                .addGroup(
		                        pnlRegisterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnBackToLogin).addComponent(btnRegister)
		                                .addComponent(btnFromRegToSettings)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Layout des Fensters
		GroupLayout layout = new GroupLayout(windowRegistration.getContentPane());
		windowRegistration.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap()
		                .addComponent(pnlRegister, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap()
		                .addComponent(pnlRegister, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		windowRegistration.pack();

		// Einpflegen der Felder
		inputRegisterUser.setText(userName);
		inputRegisterMail.setText(eMail);
		inputRegisterRepeatMail.setText(eMailConfirmation);
		// The user name and both email fields are refilled from the arguments, but the two
		// password fields are always emptied.
		inputRegisterPassword.setText("");
		inputRegisterRepeatPassword.setText("");
		windowRegistration.setLocationRelativeTo(windowMain);
		setNewCurrentActiveFrame(windowRegistration);
		inputRegisterUser.requestFocus();
	}

	/**
	 * Funktion zur Anzeige des Hauptfenster für den Chat
	 */

	public void displayChat() {
		// Einstellungen Fenster
		openGames.clear();

		// The main window is rebuilt on each call: new table and list models, new on-demand
		// panels, and the shared chat document reattached.
		setIcon(windowMain);

		// Its four columns hold the name, the map, players as "current/max", and a marker column
		// that addGame fills with "(!)" when ama is set.
		tableOfOpenGames = new DefaultTableModel(null, new String[] { "Name", "Map", "Players", "Amaz" });

		windowMain.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		windowMain.setSize(800, 600);

		// A new empty user model replaces any old one; setUserList ignores updates until this
		// assignment has run, because usersOnline starts as null.
		usersOnline = new ListModel();
		listUsersOnline.setModel(usersOnline);
		listUsersOnline.setSelectionBackground(new Color(255, 225, 203));
		listUsersOnline.setFocusable(false);
		// The list is disabled and cannot take focus, so rows are not selected; getClickedUser
		// finds the user from the click point instead of from a selection.
		listUsersOnline.setEnabled(false);

		// Both on-demand panels are created with the current font size and start hidden, and the
		// tab pane is emptied to match.
		mapUserListWindow = new MapUserListWindow(this, settlersLobby.config.getFontSize());
		mapUserListWindow.setVisible(false);

		ingameOptionsWindow = new IngameOptionsWindow(this, settlersLobby);
		ingameOptionsWindow.setVisible(false);

		onDemandWindow.setVisible(false);
		onDemandWindow.removeAll();

		// Einstellungen der Komponenten
		ListCellRenderer listCellRenderer = new ListCellRenderer(settlersLobby.config.getFontSize());
		listUsersOnline.setCellRenderer(listCellRenderer);
		scrollPaneUsersOnline.setViewportView(listUsersOnline);
		textpaneChat.setEditable(false);

		textpaneChat.setForeground(Color.DARK_GRAY);
		// Reattaches the shared document, so chat text from earlier calls is still shown.
		textpaneChat.setDocument(document);
		textpaneChat.setFont(new Font("Tahoma", Font.PLAIN, settlersLobby.config.getFontSize()));
		scrollPaneChat.setViewportView(textpaneChat);

		// NEVER_UPDATE keeps the caret from following inserted text; addMessage moves it only when
		// doScroll is set, so a user reading older lines is not pulled to the bottom.
		DefaultCaret caret = (DefaultCaret) textpaneChat.getCaret();
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

		topic.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		topic.setEditable(false);
		topic.setForeground(Color.DARK_GRAY);
		topic.setBackground(windowMain.getBackground());
		topic.setFont(topic.getFont().deriveFont(Font.BOLD));

		tableGames.setModel(tableOfOpenGames);
		tableGames.setForeground(Color.DARK_GRAY);
		tableGames.setShowGrid(false);
		// Preferred widths of 150, 100, 10 and 10 give most of the room to the name and map; the
		// custom renderer is set on columns 1 to 3 only.
		tableGames.getColumnModel().getColumn(0).setPreferredWidth(150);
		tableGames.getColumnModel().getColumn(1).setPreferredWidth(100);
		tableGames.getColumnModel().getColumn(2).setPreferredWidth(10);
		tableGames.getColumnModel().getColumn(3).setPreferredWidth(10);
		TableCellRenderer tableCellRenderer = new TableCellRenderer();
		tableGames.getColumnModel().getColumn(1).setCellRenderer(tableCellRenderer);
		tableGames.getColumnModel().getColumn(2).setCellRenderer(tableCellRenderer);
		tableGames.getColumnModel().getColumn(3).setCellRenderer(tableCellRenderer);
		tableGames.setSelectionBackground(new Color(255, 225, 203));
		scrollPaneGames.setViewportView(tableGames);
		scrollPaneGames.getViewport().setBackground(Color.white);

		inputMessage.setForeground(Color.DARK_GRAY);
		inputMessage.setFont(new Font("Tahoma", Font.PLAIN, settlersLobby.config.getFontSize()));
		scrollPaneMessage.setViewportView(inputMessage);
		// Both scroll bars are off, so the pane only frames the one-line input.
		scrollPaneMessage.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneMessage.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		GroupLayout pnlEastLayout = new GroupLayout(pnlEast);
		pnlEast.setLayout(pnlEastLayout);
		// The on-demand pane and the user list span the full column width of at least 200 px;
		// settings and logout share a row above them.
		pnlEastLayout.setHorizontalGroup(pnlEastLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        GroupLayout.Alignment.TRAILING,
		        pnlEastLayout.createSequentialGroup().addContainerGap().addGroup(
		                pnlEastLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(onDemandWindow, GroupLayout.Alignment.LEADING,
		                        200, 200, Short.MAX_VALUE).addComponent(scrollPaneUsersOnline, GroupLayout.Alignment.LEADING,
		                        GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addGroup(
		                        pnlEastLayout.createSequentialGroup().addComponent(btnSettings, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(btnLogout, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		// Buttons at the top, then the user list, which takes the spare height, then the tab pane
		// at its preferred height.
		pnlEastLayout.setVerticalGroup(pnlEastLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        pnlEastLayout.createSequentialGroup().addContainerGap()
		                .addGroup(pnlEastLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnLogout).addComponent(btnSettings)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(scrollPaneUsersOnline, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE).addContainerGap()
		                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                .addComponent(onDemandWindow, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		// On repeated calls the same panel is added again; it is first taken out of its old place,
		// so it is not duplicated.
		windowMain.getContentPane().add(pnlEast, BorderLayout.EAST);

		GroupLayout pnlSouthLayout = new GroupLayout(pnlSouth);
		pnlSouth.setLayout(pnlSouthLayout);
		pnlSouthLayout.setHorizontalGroup(pnlSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(
		                pnlSouthLayout
		                        .createSequentialGroup()
		                        .addContainerGap()
		                        .addGroup(
		                                pnlSouthLayout
		                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
		                                        .addComponent(topic, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
		                                        .addComponent(scrollPaneChat, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
		                                        .addGroup(
		                                                GroupLayout.Alignment.TRAILING,
		                                                pnlSouthLayout.createSequentialGroup().addComponent(inputMessage, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
		                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                        .addComponent(btnSendMessage, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
		                                        .addGroup(
		                                                GroupLayout.Alignment.TRAILING,
		                                                pnlSouthLayout
		                                                        .createSequentialGroup()
		                                                        .addComponent(scrollPaneGames, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
		                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                        .addGroup(
		                                                                pnlSouthLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
		                                                                        .addComponent(btnCreateGame, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                                                                        .addComponent(btnHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
		                        .addContainerGap()));
		pnlSouthLayout.setVerticalGroup(pnlSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(
		                pnlSouthLayout
		                        .createSequentialGroup()
		                        .addContainerGap()
		                        .addGroup(
		                                pnlSouthLayout
		                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
		                                        .addGroup(pnlSouthLayout.createSequentialGroup().addComponent(btnCreateGame).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                                .addComponent(btnHelp))
		                                        .addComponent(scrollPaneGames, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(topic, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(scrollPaneChat, GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                        .addGroup(
		                                pnlSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnSendMessage)
		                                        .addComponent(inputMessage, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		windowMain.getContentPane().add(pnlSouth, BorderLayout.CENTER);
		// A position recorded when the main window was last closed is reused; otherwise the
		// 800x600 window is centred on screen.
		Point location = settlersLobby.getWindowMainPosition();
		if (location != null) {
			windowMain.setLocation(location);
		} else {
			windowMain.setLocation(getCenterLocationForWindow(windowMain));
		}
		setNewCurrentActiveFrame(windowMain);
		inputMessage.requestFocus();
	}

	/**
	 * Methode, um alle GUI Komponenten zu deaktivieren (während Messageboxen
	 * angezeigt werden)
	 */

	protected void setEnabled(boolean state) {
		// Only these four frames are switched; the standalone options window and the dialogs are
		// not touched.
		windowMain.setEnabled(state);
		windowSettings.setEnabled(state);
		windowLogin.setEnabled(state);
		windowRegistration.setEnabled(state);
	}

	/**
	 * Funktion, um eine Fehlermeldung anzuzeigen
	 */

	public void displayError(String message) {
		// A new dialog is created for each message, and no reference to it is kept here.
		new ErrorDialog(message, this);
	}

	/**
	 * Methode, um dem Chatfenster eine Nachricht hinzuzufügen
	 *
	 * @throws BadLocationException
	 */
	private void addMessage(String message, boolean bold, boolean italic, boolean newline) throws BadLocationException {
		// Style choice: with neither flag the plain style is used; bold wins over italic; italic
		// alone gives the grey program style. So bold=true with italic=true, as in
		// addNoticeMessage, yields the bold style.
		if (newline) {
			message = message + "\n";
		}
		SimpleAttributeSet style;
		if (!bold && !italic) {
			style = messageStyle;
		} else {
			if (bold) {
				style = messageStyleBold;
			} else {
				style = programStyle;
			}
		}
		// Text is always appended at the end of the document.
		document.insertString(document.getLength(), message, style);
		// The caret is moved only when checkScrollPosition found the view near the bottom.
		if (doScroll) {
			textpaneChat.setCaretPosition(document.getLength());
		}
	}

	/**
	 * Prefixes "Server: " and writes the whole line in the grey italic style. The scroll position
	 * is checked before the insert, because afterwards the new text would already have lengthened
	 * the scroll range.
	 */
	public synchronized void addProgramMessage(String programMessage) {
		checkScrollPosition();
		try {
			addMessage("Server: " + programMessage, false, true, true);
		} catch (BadLocationException e) {
			Log.outputException(e);
		}
	}

	/**
	 * Funktion, die Nachrichten dem Chatfenster hinzufügt
	 */
	public synchronized void addChatMessage(String user, String message) {
		// The nick and colon are written bold and the text plain, followed by a line break; all
		// add methods are synchronized on this instance, so the pieces of two messages cannot
		// interleave.
		checkScrollPosition();
		try {
			addMessage(user + ": ", true, false, false);
			addMessage(message, false, false, true);
		} catch (BadLocationException e) {
			Log.outputException(e);
		}
	}

	public synchronized void addWhisperedMessage(String sender, String receiver, String message) {
		// indicate where whisper is going to
		checkScrollPosition();
		try {
			// Builds e.g. "userA [flüstert zu userB]: hi" with the sender in bold; an empty
			// receiver leaves out the "zu" part, giving "userA [flüstert]: hi".
			addMessage(sender, true, false, false);
			addMessage(" [flüstert", false, false, false);
			if (!receiver.equals("")) {
				addMessage(" zu " + receiver, false, false, false);
			}
			addMessage("]: ", false, false, false);
			addMessage(message, false, false, true);
		} catch (BadLocationException e) {
			Log.outputException(e);
		}
	}

	public synchronized void addNoticeMessage(String sender, String receiver, String message) {
		// indicate where notice is going to
		checkScrollPosition();
		try {
			// The sender is shown bold because bold wins over italic, the header is grey italic
			// and the message plain, e.g. "userA [meldet userB]: text"; an empty receiver leaves
			// out that name.
			addMessage(sender, true, true, false);
			addMessage(" [meldet", false, true, false);
			if (!receiver.equals("")) {
				addMessage(" " + receiver, false, true, false);
			}
			addMessage("]: ", false, true, false);

			addMessage(message, false, false, true);
		} catch (BadLocationException e) {
			Log.outputException(e);
		}
	}

	/**
	 * Funktion für die Ergänzung der Spieletabelle
	 */

	public void addGame(int gameID, String gameName, String mapName, int currentPlayerNumber, int maxPlayerNumber, boolean ama) {
		// The table shows the player count as "current/max", e.g. 3 and 6 become "3/6", plus "(!)"
		// when ama is set.
		String amazonen = "";
		if (ama) {
			amazonen = "(!)";
		}
		String[] gameForTable = new String[] { gameName, mapName, Integer.toString(currentPlayerNumber) + "/" + Integer.toString(maxPlayerNumber), amazonen };
		tableOfOpenGames.addRow(gameForTable);

		// A parallel array of six strings (id, name, map, current, max, ama flag) keeps what the
		// table row lacks, so the updates below can find rows by game id and rebuild the player
		// cell.
		String[] gameForVector = new String[] { Integer.toString(gameID), gameName, mapName, Integer.toString(currentPlayerNumber),
		        Integer.toString(maxPlayerNumber), Boolean.toString(ama) };
		openGames.add(gameForVector);
	}

	/**
	 * Funktion zum Ändern der maximalen Spieleranzahl innerhalb einer Zeile
	 */

	public void setMaxPlayerNumberOfGame(int gameID, int newMaxPlayerNumber) {
		// "i" ist die Zeile in der Tabelle; sie stimmt mit der Stelle im Vektor überein
		for (int i = 0; i < openGames.size(); i++) {
			// Rows are matched by the game id in element 0, and index i is both the vector index
			// and the table row. Only the max part changes, e.g. "3/6" with a new max of 8 becomes
			// "3/8"; an unknown id changes nothing.
			int rowID = Integer.parseInt(openGames.get(i)[0]);
			if (rowID == gameID) {
				String currentPlayer = openGames.get(i)[3];
				openGames.get(i)[4] = Integer.toString(newMaxPlayerNumber);
				tableOfOpenGames.setValueAt(currentPlayer + "/" + newMaxPlayerNumber, i, 2);
			}
		}
	}

	/**
	 * Funktion zum Ändern der aktuellen Spieleranzahl
	 */

	public void setCurrentPlayerNumberOfGame(int gameID, int newCurrentPlayerNumber) {
		// "i" ist die Zeile in der Tabelle; sie stimmt mit der Stelle im Vektor überein
		for (int i = 0; i < openGames.size(); i++) {
			// Mirrors setMaxPlayerNumberOfGame for the current count, e.g. "3/6" with a new
			// current count of 4 becomes "4/6".
			int rowID = Integer.parseInt(openGames.get(i)[0]);
			if (rowID == gameID) {
				String maxPlayer = openGames.get(i)[4];
				openGames.get(i)[3] = Integer.toString(newCurrentPlayerNumber);
				tableOfOpenGames.setValueAt(newCurrentPlayerNumber + "/" + maxPlayer, i, 2);
			}
		}
	}

	public void closeGame(int gameID) {
		for (int i = 0; i < openGames.size(); i++) {
			// The matching row is removed from the table and from the vector at the same index, so
			// both stay aligned.
			int rowID = Integer.parseInt(openGames.get(i)[0]);
			if (rowID == gameID) {
				tableOfOpenGames.removeRow(i);
				openGames.remove(i);
			}
		}
	}

	/**
	 * wandelt die Spielerliste in S3Users um und trägt es in die Spielerliste auf der
	 * GUI ein
	 */

	public void setUserList(IrcUser[] users) {
		// Updates that arrive before displayChat has created the model are dropped.
		if (usersOnline == null) {
			return;
		}
		// Each IrcUser becomes an S3User carrying its nick, op flag, away flag and away message; a
		// new model replaces the old one rather than being edited in place.
		List<S3User> userList = new ArrayList<S3User>(users.length);
		for (int i = 0; i < users.length; i++) {
			S3User userToAdd = new S3User(users[i].getNick(), users[i].isOp(), users[i].isAway(), users[i].getAwayMsg());
			userList.add(userToAdd);
		}
		usersOnline = new ListModel(userList);
		listUsersOnline.setModel(usersOnline);
	}

	public void setMapUserList(UserInGameList userList) {
		// The panel's own isVisible state after displayUsers decides whether the "Mitspieler" tab
		// is added and selected or removed.
		mapUserListWindow.displayUsers(userList);
		makeComponentVisible(mapUserListWindow, mapUserListWindow.isVisible());
	}

	public void displayIngameOptions(boolean isOpen) {
		// isOpen drives both the panel's own display and whether its "Spieloptionen" tab is added
		// and selected or removed.
		ingameOptionsWindow.display(isOpen);
		makeComponentVisible(ingameOptionsWindow, isOpen);
	}

	public void displayIngameOptionsStandalone() {
		setIcon(windowIngameOptions);
		windowIngameOptions.setMinimumSize(new Dimension(400, 300));
		// A new options panel is created on each call and kept in pnlIngameOptions so
		// updateSelectedIngameOptions can refresh it.
		pnlIngameOptions = new IngameOptionsWindow(this, settlersLobby);
		windowIngameOptions.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		windowIngameOptions.getContentPane().setBackground(Color.white);
		windowIngameOptions.setResizable(false);
		pnlIngameOptions.setBackground(new Color(255, 255, 255));
		pnlIngameOptions.setBorder(BorderFactory.createTitledBorder(null, " Spieleoptionen ", TitledBorder.DEFAULT_JUSTIFICATION,
		        TitledBorder.DEFAULT_POSITION, new Font("Trebuchet MS italic", Font.BOLD, 17), new Color(200, 200, 200)));
		pnlIngameOptions.display(true);

		// Layout des Fensters
		GroupLayout layout = new GroupLayout(windowIngameOptions.getContentPane());
		// A new GroupLayout replaces the one from the previous call, so the previous options panel
		// is no longer laid out in the window.
		windowIngameOptions.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap().addGroup(
		                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pnlIngameOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                        .addGroup(
		                                layout.createSequentialGroup().addContainerGap().addComponent(btnCreateGameStandalone).addGap(0, 50, Short.MAX_VALUE)
		                                        .addComponent(btnDefaultIngameSettings).addContainerGap())).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
		        layout.createSequentialGroup().addContainerGap().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                .addComponent(pnlIngameOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(
		                        layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(btnCreateGameStandalone).addComponent(btnDefaultIngameSettings))
		                .addContainerGap()));

		windowIngameOptions.pack();
		windowIngameOptions.setLocationRelativeTo(windowMain);
		// Becomes the current frame, so the main window is hidden while the standalone options are
		// open.
		setNewCurrentActiveFrame(windowIngameOptions);
	}

	public void displayMapChoosingDialog() {
		mapChoosingDialog.display();
	}

	public String getChoosedMap() {
		return mapChoosingDialog.getMapPath();
	}

	public void displayMapDownload(String downloadMap) {
		mapDownloadDialog.display(downloadMap.substring(0, downloadMap.lastIndexOf("\\")), downloadMap.substring(downloadMap.lastIndexOf("\\") + 1));
	}

	public void displayWait(String label) {
		// Non-modal AWT dialog owned by the current frame; it is centred on screen after pack has
		// given it its size.
		waitDialog = new Dialog(currentActiveFrame, "Bitte warten!", false);
		waitDialog.add(new Label(label));
		waitDialog.pack();
		waitDialog.setLocation(getCenterLocationForWindow(waitDialog));
		waitDialog.setVisible(true);
	}

	public void closeWait() {
		// The null check makes a second call, or a call without an open dialog, do nothing.
		if (waitDialog != null) {
			waitDialog.setVisible(false);
			waitDialog.dispose();
			waitDialog = null;
		}
	}

	/**
	 * Decides whether new chat text should scroll into view. Without a showing scroll bar it
	 * always scrolls. Otherwise the hidden part below the view is compared with ten times the font
	 * size: at size 12 the bias is 120, so a view within 120 px of the bottom keeps following and
	 * a view further up stays where it is.
	 */
	private void checkScrollPosition() {
		JScrollBar bar = scrollPaneChat.getVerticalScrollBar();
		if (!bar.isShowing()) {
			doScroll = true;
			return;
		}
		int val = bar.getValue();
		int maxVal = val + bar.getVisibleAmount();
		int maximum = bar.getMaximum();
		int bias = textpaneChat.getFont().getSize() * 10; // 10 * size of the font
		if ((maximum - maxVal) < bias) {
			doScroll = true;
		} else {
			doScroll = false;
		}
	}

	public void setTopic(String channel, String topic) {
		// Two leading spaces and five between the channel and the topic, e.g. "  #chan
		// welcome".
		this.topic.setText("  " + channel + "     " + topic);
	}

	protected JFrame getMainWindow() {
		// In standalone options mode the options window is returned instead, so dialogs placed
		// relative to it appear over the window actually in use.
		if (settlersLobby.isIngameOptionsStandalone()) {
			return windowIngameOptions;
		}
		return windowMain;
	}

	public MapChoosingDialog getMapChoosingDialog() {
		return mapChoosingDialog;
	}

	public static void openURL(String url) {
		// Does nothing where Desktop is unsupported; a malformed URI or a failing browse call is
		// only logged.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(new URI(url));
			} catch (Exception e) {
				Log.outputException(e);
			}
		}

	}

	private void makeComponentVisible(Component component, boolean value) {
		// Showing adds the tab only when it is not already present, titled by which of the two
		// panels it is, then selects it; hiding removes the tab. The pane's visibility is updated
		// afterwards in both cases.
		int index = onDemandWindow.indexOfComponent(component);
		if (value) {
			if (index == -1) {
				if (component == mapUserListWindow) {
					onDemandWindow.add("Mitspieler", component);
				} else if (component == ingameOptionsWindow) {
					onDemandWindow.add("Spieloptionen", component);
				}
			}
			onDemandWindow.setSelectedComponent(component);
		} else {
			onDemandWindow.remove(component);
		}
		updateOnDemandWindowVisibility();
	}

	private void updateOnDemandWindowVisibility() {
		// The pane is shown only while it holds at least one tab; GroupLayout skips invisible
		// components by default, so the space returns to the user list when both tabs are closed.
		if (onDemandWindow.getComponentCount() > 0) {
			onDemandWindow.setVisible(true);
		} else {
			onDemandWindow.setVisible(false);
		}
	}

	private MouseAdapter mouseAdapterToWhisper = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			// Clicks that hit no user do nothing; left click appends the nick, right click
			// prepares a whisper, and middle click sends a whois command at once.
			S3User user = getClickedUser(evt);
			if (user != null) {
				// left click - write the nick
				if (evt.getButton() == MouseEvent.BUTTON1) {
					// Appends the nick and a space to whatever is already typed, e.g. "hi "
					// becomes "hi userA ", and moves the caret to the end.
					inputMessage.setText(inputMessage.getText() + user.getNick() + " ");
					inputMessage.setCaretPosition(inputMessage.getText().length());
				} else if (evt.getButton() == MouseEvent.BUTTON3) {
					// right click - whisper
					inputMessage.setText("/whisper " + user.getNick() + ": ");
					// Right click replaces the whole input with a "/whisper nick: " prefix, with
					// the caret at its end.
					inputMessage.setCaretPosition(inputMessage.getText().length());
				} else if (evt.getButton() == MouseEvent.BUTTON2) {
					// middle mouse
					settlersLobby.actionChatMessage("/whois " + user.getNick());
				}
			}
		}
	};

	private void addKeyBindings() {
		// Alt+S as mnemonic for btnSendMessage
		btnSendMessage.setMnemonic(KeyEvent.VK_S);

		// Alt+N as mnemonic and Ctrl+N in the focused window for actionListenerToCreateGame
		btnCreateGame.setMnemonic(KeyEvent.VK_N);
		// Ctrl+N is bound WHEN_IN_FOCUSED_WINDOW, so it works from anywhere in the window that
		// holds the button, such as the chat input, and runs the same Action as the button.
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK);
		btnCreateGame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "actionListenerToCreateGame");
		btnCreateGame.getActionMap().put("actionListenerToCreateGame", actionListenerToCreateGame);

		// same bindings for actionListenerToCreateGameStandalone
		btnCreateGameStandalone.setMnemonic(KeyEvent.VK_N);
		// The same KeyStroke is bound on the standalone button; each binding works only inside its
		// own window.
		btnCreateGameStandalone.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "actionListenerToCreateGameStandalone");
		btnCreateGameStandalone.getActionMap().put("actionListenerToCreateGameStandalone", actionListenerToCreateGameStandalone);
	}

	public void updateSelectedIngameOptions() {
		// The refresh is posted to the event thread with invokeLater, so this method can be called
		// from any thread; a view that does not exist yet is skipped.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (pnlIngameOptions != null) {
					pnlIngameOptions.updateView();
				}
				if (ingameOptionsWindow != null) {
					ingameOptionsWindow.updateView();
				}
			}
		});
	}

	public void displayMapWait(String label) {
		// Non-modal and owned by the current frame; closing it from the title bar disposes it and
		// reports a standalone creation abort, while closeMapWait hides and disposes it without
		// that report.
		waitMapDialog = new JDialog(currentActiveFrame, "Warten auf Kartenauswahlfenster von Siedler 3", false);
		JLabel jLabel = new JLabel(label);
		jLabel.setFont(jLabel.getFont().deriveFont(Font.PLAIN));
		jLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		waitMapDialog.add(jLabel);
		waitMapDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		waitMapDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				settlersLobby.actionCreateGameAbortedStandalone();
			}
		});
		waitMapDialog.pack();
		// Placed relative to getMainWindow, so in standalone mode it appears over the options
		// window.
		waitMapDialog.setLocationRelativeTo(getMainWindow());
		waitMapDialog.setVisible(true);
	}

	public void closeMapWait() {
		// The null check makes repeated calls do nothing.
		if (waitMapDialog != null) {
			waitMapDialog.setVisible(false);
			waitMapDialog.dispose();
			waitMapDialog = null;
		}
	}

	/**
	 * Rebuilds the entries: the default comes first only when it differs from the value, then the
	 * value, which is selected. Default "a" with value "b" gives ["a", "b"] with "b" chosen; equal
	 * values give one entry. Editable mode lets the user type a value outside the list.
	 * defaultValue must not be null.
	 */
	private static void initComboBox(JComboBox comboBox, String defaultValue, String value) {
		comboBox.setFont(comboBox.getFont().deriveFont(Font.PLAIN));
		comboBox.removeAllItems();
		if (!defaultValue.equals(value)) {
			comboBox.addItem(defaultValue);
		}
		comboBox.addItem(value);
		comboBox.setSelectedItem(value);
		comboBox.setEditable(true);
	}
}
