/*
 * Connects a PircBot client to one IRC server and channel, turns the local user's input into
 * channel messages, private messages or slash commands, and forwards IRC events (joins, parts,
 * quits, kicks, nick changes, notices, server replies, file transfers) to the SettlersLobby
 * control center. On every membership event, ircUserList is refreshed from PircBot's channel users
 * and then pushed to the GUI as a sorted list. Program messages travel as token-prefixed,
 * optionally encoded notices and are routed apart from human notices. German NickServ notices set
 * the login and registration flags that callers poll. A shared timer runs a delayed WHO scan and a
 * periodic WHOIS sender for away messages; both are cancelled on disconnect. Construction connects
 * at once, but the channel is only entered when joinChannel is called.
 */
package CybeVia;

import ControlCenter.SettlersLobby;
import ControlCenter.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jibble.pircbot.DccFileTransfer;
import org.jibble.pircbot.IrcException;
import org.jibble.pircbot.NickAlreadyInUseException;
import org.jibble.pircbot.PircBot;
import org.jibble.pircbot.User;

/**
 * 
* CybeVia is the interface between the other classes and the IRC server.
 * Both directions are done via this class. That means this class is managing
 * all the main IRC functions like sending messages etc. but also all events are
 * getting into this class and will be distributed to the other classes.
 * 

 * 
 */
public class CybeVia_2 extends PircBot {
	
	/**
	 * Marks a notice as a program message rather than chat. It is stripped before the text reaches
	 * ircProgramMessage, and onUnknown also searches raw lines for it.
	 */
	private static final String PROGRAM_MESSAGE_TOKEN = "s3Lobby;";
	/**
	 * A notice starting with this is decoded with the sender's nick as key; the same token is
	 * passed to encode for outgoing program messages.
	 */
	private static final String CRYPTO_TOKEN = "%";
	/**
	 * The standard and away names differ only in the direction of the angle brackets. They are
	 * sent as the IRC real name, and WHO replies (352) are checked against the AWAY_INDICATOR and
	 * HERE_INDICATOR prefixes to tell whether another lobby user is away.
	 */
	private static final String PROGRAM_NAME_STANDARD = "<<aLobby 0.14b>>";
	private static final String PROGRAM_NAME_AWAY = ">>aLobby 0.14b<<";
	private static final String AWAY_INDICATOR = ">>aLobby ";
	private static final String HERE_INDICATOR = "<<aLobby ";
	
	/**
	 * Receives every forwarded event and command answer; it is set in init before connect, so
	 * callbacks fired while connecting can use it.
	 */
	private SettlersLobby settlersLobby;  // references the control center to communicate with outside communication sources
    private String channel;
    /**
     * The login and registration flags are written only by onNotice when NickServ answers. Callers
     * should poll the matching "is known" flag first and only then read the result flag; the
     * reason strings stay empty until a failure is recognised.
     */
    private boolean statusOfLoginIsKnown = false;
    private boolean userIsLoggedIn = false;
    private String reasonForFailedLogin = "";
    private boolean statusOfRegistrationIsKnown = false;
    private boolean userIsRegistrated = false;
    private String reasonForFailedRegistration = "";
	private String userName;
	private String userPassword;
	/**
	 * Nicks whose channel messages onMessage drops, toggled by /ignore. Matching is exact and
	 * case-sensitive through Vector.contains, and the list never holds a nick twice.
	 */
	private Vector<String> ignoredUser;
	private IrcUserList ircUserList = new IrcUserList();
	private boolean doEncryption;
	/**
	 * Field initialisers run before init calls setVersion, so super.getVersion() here is still the
	 * library's own version string. The standard form is also sent as the real name on return from
	 * away.
	 */
	private final String defaultIrcName = PROGRAM_NAME_STANDARD + " using " + super.getVersion();
	private final String awayIrcName = PROGRAM_NAME_AWAY + " using " + super.getVersion();
	/**
	 * While true, whois replies 378, 317 and 301 produce no output. It is cleared only when a 318
	 * reply contains hideCommandMsg.
	 */
	private boolean hideWhois = false;
	private String hideCommandMsg;
	private Timer timer;
	private TimerTask ircScanAwayTask;
	private TimerTask ircSendWhoisTask;
	/**
	 * Once set, outgoing program messages bypass the send queue and incoming ones are dropped.
	 * init resets it to false.
	 */
	private boolean prepareShutdown = false;
	
	public boolean statusOfLoginIsKnown() {
		return statusOfLoginIsKnown;
	}

	public boolean userIsLoggedIn() {
		return userIsLoggedIn;
	}
	
	public boolean statusOfRegistrationIsKnown() {
		return statusOfRegistrationIsKnown;
	}
	
	public boolean userIsRegistrated() {
		return userIsRegistrated;
	}

	public String getReasonForFailedRegistration() {
		return reasonForFailedRegistration;
	}

	public String getReasonForFailedLogin() {
		return reasonForFailedLogin;
	}

	/**
	 * Shared by both constructors. All fields are set before connect because PircBot can call
	 * event methods such as onConnect and onNotice while connecting. Library exceptions become
	 * plain Exceptions with German text; only that message survives, and the cause is not chained.
	 */
	private void init(SettlersLobby settlersLobby, String serverURL, String channel, String userName) throws Exception {
    	this.settlersLobby = settlersLobby;
    	this.channel = channel;
    	this.userName = userName;
    	// PircBot sends the version string as the real name when it registers with the server, so
    	// it must be set before connect.
    	this.setVersion(defaultIrcName);
    	// The timer belongs to the control center; stopBackgroundThreads only cancels this class's
    	// tasks on it and never the timer itself.
    	timer = settlersLobby.getTimer();
    	ignoredUser = new Vector<String>();
    	ircUserList.setChannel(channel);
    	prepareShutdown = false;

    	// enable debugging output from IRC
    	this.setVerbose(true);
        
        // define IRC name
        this.setName(userName);

        // define login
        this.setLogin(userName);
        
        // Debug output 
        Log.output("Kurz bevor zum Server connected wird:");
        Log.output("Login: " + this.getLogin());
        Log.output("Nick: " + this.getNick());
        Log.output("Name: " + this.getName());
  
        // Now start to try and connect to the server.
        try {
            this.connect(serverURL); 
        } catch (NickAlreadyInUseException nick) {
        	throw new Exception("Der Nick wird schon benutzt!");
        } catch (IOException ioe) {
        	throw new Exception("Es konnte keine Verbindung zum Server hergestellt werden!");
        } catch (IrcException ircexc) {
        	throw new Exception("Es konnte keine Verbindung zum Server hergestellt werden!");
        }
    }
	
	
    /**
     * Constructor
     * 
     * @param   settlersLobby 			- control center
     * @param   serverURL - IRC server URL to connect
     * @param   channel 		- name of IRC channel to join
     * @param   userName		- Name used as IRC nickname
     * @param   userPassword	- password used to verify in case of registering a nickname
     */
    public CybeVia_2(SettlersLobby settlersLobby, String serverURL, String channel, String userName, String userPassword) throws Exception {
    	// The password is stored only after init returns. It is needed later, when
    	// transmitPassword answers NickServ's identification request.
    	init(settlersLobby, serverURL, channel, userName);
    	this.userPassword = userPassword;
    }
    
    public CybeVia_2(SettlersLobby settlersLobby, String serverURL, String channel, String userName) throws Exception {
    	init(settlersLobby, serverURL, channel, userName);
    }

    /**
     * Registration is asynchronous: the outcome arrives as a NickServ notice that sets
     * statusOfRegistrationIsKnown and userIsRegistrated. The password is kept for later identify
     * calls.
     */
    public void registerNickToServer(String userPassword, String eMail) throws InterruptedException {
    	this.userPassword = userPassword;
    	sendMessage("Nickserv", "register " + userPassword + " " + eMail);
    }

    public void deleteNickFromServer(String userPassword) {
    	sendMessage("Nickserv", "drop " + userPassword);
    }

    /**
     * This method will send a message to the IRC server. The message will be
     * parsed before to check if it is a command for the channel or not.
     * 
     * @param message
     *            - text which should be sent to the server
     * @param isPrivateMessage
     *            - value which indicates if this is a private message or not
     * @param receiverOfPrivateMessage
     *            - user nick of user which should get the message
     */
    public boolean sendMessageToServer(String message, boolean isPrivateMessage, String receiverOfPrivateMessage) {
    	// Private messages skip command parsing and clear the receiver's away message in the local
    	// list. They return false like commands, so true means only that text went to the channel.
    	if (isPrivateMessage) {
    		ircUserList.setAwayUser(receiverOfPrivateMessage, "");
    		sendMessage(receiverOfPrivateMessage, message);
    		return false;
    	}
    	if (!isCommand(message)) {
    		sendMessage(channel, message);
    		return true;
    	}
    	return false;
    }
    
    private boolean isCommand(String message) {
    	// Matches "/?" or "/help", either alone or followed by a space and any text. "/helpme"
    	// does not match, because matches() needs the whole string to fit the pattern.
    	if (message.matches("/[?]( (.)*)?") || message.matches("/help( (.)*)?")) {
    		outputChannelCommandHelp();
    		return true;
    	} else {
        	// The nick part allows only letters, digits and underscores, so a nick containing '-'
        	// falls through to the invalid-command answer. Example: "/kick bob:spam" gives
        	// group(1) "bob" and group(3) "spam". Plain mKick cannot match it, because ':' is
        	// outside the nick characters.
        	Matcher mKickReason = Pattern.compile("/kick (([a-zA-Z0-9]|_)+):((.)+)").matcher(message);
        	Matcher mKick = Pattern.compile("/kick (([a-zA-Z0-9]|_)+)").matcher(message);
        	Matcher mBan = Pattern.compile("/ban (([a-zA-Z0-9]|_)+)").matcher(message);
        	Matcher mUnBan = Pattern.compile("/unban (([a-zA-Z0-9]|_)+)").matcher(message);
        	Matcher mIgnore = Pattern.compile("/ignore (([a-zA-Z0-9]|_)+)").matcher(message);
        	Matcher mShowJoin = Pattern.compile("/showjoin").matcher(message);
        	Matcher mGames = Pattern.compile("/games").matcher(message);
        	Matcher mIp = Pattern.compile("/ip").matcher(message);
        	// "/away" alone leaves group(2) null, which is passed on as is. "/away brb" gives
        	// group(2) "brb".
        	Matcher mAway = Pattern.compile("/away(| ((.)+))").matcher(message); // optional ( (.)+ ) group OR nothing
        	Matcher mBack = Pattern.compile("/back").matcher(message);
        	Matcher mAwayCheck = Pattern.compile("/awaycheck").matcher(message);
        	Matcher mWhois = Pattern.compile("/whois (([a-zA-Z0-9]|_)+)").matcher(message);
        	// set the topic
        	Matcher mTopic = Pattern.compile("/topic (.+)").matcher(message);
        	
        	if (mKickReason.matches()) {
        		doKick(mKickReason.group(1), mKickReason.group(3));
        		return true;
        	}
        	if (mKick.matches()) {
        		doKick(mKick.group(1), "chat command");
        		return true;
        	}
        	if (mBan.matches()) {
        		doBan(mBan.group(1));
        		return true;
        	}
        	if (mUnBan.matches()) {
        		doUnBan(mUnBan.group(1));
        		return true;
        	}
        	if (mIgnore.matches()) {
        		doIgnore(mIgnore.group(1));
        		return true;
        	}
        	if (mShowJoin.matches()) {
        		doShowJoin();
        		return true;
        	}
        	if (mGames.matches()) {
        		settlersLobby.getGameIDDisposer().outputVector(); // debug
        		return true;
        	}
        	if (mIp.matches()) {
        		doShowIp();
        		return true;
        	}
        	if (mAway.matches()) {
        		settlersLobby.doAway(mAway.group(2));
        		return true;
        	}
        	if (mBack.matches()) {
        		settlersLobby.doBack();
        		return true;
        	}
        	if (mAwayCheck.matches()) {
        		settlersLobby.doListAwayMessages();
        		return true;
        	}
        	if (mWhois.matches()) {
        		sendWhois(mWhois.group(1));
        		return true;
        	}
        	if (mTopic.matches()) {
        		sendTopic(mTopic.group(1));
        		return true;
        	}
        	// Any other input starting with '/' is consumed here and answered as invalid, so it
        	// never reaches the channel.
        	if (message.matches("/(.)*")) {
        		settlersLobby.onCommandAnswer("Ungültiger Befehl. Benutze „/?“ um eine Befehlsübersicht anzuzeigen.");
        		return true;
        	}
        	// Reached only for text that does not start with '/'.
        	return false;
    	}
    }

    /**
     * The flag lives in the control center; the answer reports its state after the switch.
     */
    private void doShowJoin() {
    	settlersLobby.switchShowUserJoinsAndLefts();
    	if (settlersLobby.isShowUserJoinsAndLefts()) {
    		settlersLobby.onCommandAnswer("Es wird nun angezeigt, wenn ein Benutzer die Lobby betritt oder verlässt.");
    	} else {
    		settlersLobby.onCommandAnswer("Es wird nicht mehr angezeigt, wenn ein Benutzer die Lobby betritt oder verlässt.");
    	}
    }
    
	private void doShowIp() {
		settlersLobby.onCommandAnswer("aktuelle IP: " + settlersLobby.getIp());
		
	}

    /**
     * Each help line is delivered as a separate command answer.
     */
    private void outputChannelCommandHelp() {
    	settlersLobby.onCommandAnswer("Willkommen in der Lobby Version 0.14b!");
    	settlersLobby.onCommandAnswer("Eine FAQ zur Lobby gibt es hier: " + settlersLobby.getHelpPath());
    	settlersLobby.onCommandAnswer("Folgend sind alle Chatkommandos aufgelistet:");
    	settlersLobby.onCommandAnswer("/? - Gibt diese Hilfe aus");
    	settlersLobby.onCommandAnswer("/help - Gibt diese Hilfe aus");
    	settlersLobby.onCommandAnswer("/w [nick]: [nachricht] - Flüstert die [nachricht] an den Benutzer mit dem Nick [nick]");
    	settlersLobby.onCommandAnswer("/whisper [nick]: [nachricht] - Flüstert die [nachricht] an den Benutzer mit dem Nick [nick]");
    	settlersLobby.onCommandAnswer("/ignore [nick] - Schaltet den Ignorierenmodus für den Benutzer [nick] ein/aus.");
    	settlersLobby.onCommandAnswer("/showjoin - Schalten Benachrichtigung an/aus, wenn jemand die Lobby betritt oder verlässt");
    	settlersLobby.onCommandAnswer("/ip - zeigt die eigene IP an");
    	settlersLobby.onCommandAnswer("/away [text] - setzt [text] als away message");
    	settlersLobby.onCommandAnswer("/away - setzt Standard away message");
    	settlersLobby.onCommandAnswer("/back - löscht away Status");
    	settlersLobby.onCommandAnswer("/awaycheck - zeigt die away messages aller Benutzer an");
    	settlersLobby.onCommandAnswer("/ban [nick] - Bannt den Benutzer mit dem Nick [nick]");
    	settlersLobby.onCommandAnswer("/unban [nick] - Hebt den Bann des Benutzers mit dem Nick [nick] auf");
    	settlersLobby.onCommandAnswer("/kick [nick] - Kickt den Benutzer mit dem Nick [nick]");
    	settlersLobby.onCommandAnswer("/kick [nick]:[begründung] - Kickt den Benutzer mit dem Nick [nick] unter der angegebenen [begründung]");
    	settlersLobby.onCommandAnswer("/topic [text] - Setzt [text] als neues Channel topic");
	}


	/**
	 * Toggles the nick's entry. Only channel messages are filtered by this list; private messages
	 * and notices from the nick still arrive.
	 */
	private void doIgnore(String nick) {
		if (ignoredUser.contains(nick)) {
			ignoredUser.remove(nick);
			settlersLobby.onCommandAnswer(nick + " wird nicht weiter ignoriert.");
		} else {
			ignoredUser.add(nick);
			settlersLobby.onCommandAnswer(nick + " wird ab sofort ignoriert.");
		}
	}
    
	/**
	 * The mask nick!*@* bans that nick from any user and host. The confirmation is shown before
	 * the server answers; if the server refuses, reply 482 is reported separately in
	 * onServerResponse.
	 */
	private void doBan(String nick) {
		if (iAmOp()) {
			settlersLobby.onCommandAnswer("Der Benutzer " + nick + " wurde aus diesem Channel gebannt.");
			ban(channel, nick + "!*@*");
		}
	}
  
	private void doUnBan(String nick) {
		if (iAmOp()) {
			settlersLobby.onCommandAnswer("Der Bann von " + nick + " wurde in diesem Channel aufgehoben.");
			unBan(channel, nick + "!*@*");
		}
	}
	
	/**
	 * A local check against PircBot's channel list. A null user (list not yet received, or own
	 * nick not listed) counts as not op and produces the operator-only answer.
	 */
	private boolean iAmOp() {
		// the current nick, and no entry until the channel's user list has come
		User myUser = this.getUserByNick(getNick());
		if (myUser != null && myUser.isOp()) {
			return true;
		} else {
			settlersLobby.onCommandAnswer("Dieser Befehl kann nur von Operatoren ausgeführt werden!");
    		return false;
		}
	}

	/**
	 * Kicks only a nick found in the channel list. The lookup is case-sensitive, so "Bob" for a
	 * user named "bob" is reported as not in the lobby.
	 */
	private void doKick(String nick, String reason) {
		if (iAmOp()) {
			User kickUser = getUserByNick(nick);
			if (kickUser != null) {
				kick(channel, nick, reason);
				settlersLobby.onCommandAnswer("Der Benutzer " + nick + " wurde gekickt. Begründung: " + reason);
			} else 
			settlersLobby.onCommandAnswer("Der Benutzer " + nick + " befindet sich nicht in der Lobby");
		}
	}
	
	/**
	 * A linear scan with exact, case-sensitive equals that stops at the first hit; it returns null
	 * when no user has that nick.
	 */
	public User getUserByNick(String nick) {
		User[] allUsers = getUsers(channel);
		User resultUser = null;
		for (int i=0;i<allUsers.length;i++) {
			if (allUsers[i].getNick().equals(nick)) {
				resultUser = allUsers[i];
				break;
			}
		}
		return resultUser;
	}

	/**
	 * Raises the queue delay to 100000 ms so the output thread holds back remaining queued lines.
	 * If anything is queued, the caller sleeps one old delay period first, which gives the line
	 * already due time to go out. From then on, program messages go raw through sendNoticeDirect.
	 */
	public void prepareDisconnectFromServer() {
		prepareShutdown = true;
		long delay = getMessageDelay();
		setMessageDelay(100000);
		if (getOutgoingQueueSize() > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}	
	}
	
	/**
	 * The flag is set before the tasks are cancelled and the bot disposed, so program messages
	 * sent during teardown skip the queue.
	 */
	public void disconnectFromServer() {
		prepareShutdown = true;
		stopBackgroundThreads();
		dispose();
	}
	
    /**
     * A copy is also addressed to the own nick, so it returns through onNotice like everyone
     * else's. The return value is the channel's user count, including this client.
     */
    public int sendProgramMessage(String programMessage) {
    	sendProgramMessageTo(programMessage, this.channel);
    	sendProgramMessageTo(programMessage, userName);
    	return this.getUsers(this.channel).length;
    }
    
    public void sendProgramMessageTo(String programMessage, String user) {
    	// The token is added before encoding, so decoding on receipt gives back token-prefixed
    	// text. The key is the own userName while receivers decode with the sender's nick, so this
    	// works only while both are the same.
    	String msg = PROGRAM_MESSAGE_TOKEN + programMessage;
    	if (doEncryption) {
    		msg = CryptoSupport.encode(msg, userName, CRYPTO_TOKEN);
    	}
    	// bypass timer if prepareShutdown is set
    	if (prepareShutdown) {
    		sendNoticeDirect(user, msg);
    	} else {
    		this.sendNotice(user, msg);
    	}
    }
    
	/**
	 * Writes the NOTICE line straight to the server, bypassing PircBot's message delay.
	 */
	private void sendNoticeDirect(String target, String notice) {
		sendRawLine("NOTICE " + target + " :" + notice);
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onJoin(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onJoin(String channel, String sender, String login,
			String hostname) {
		// Refreshes the shadow list from PircBot before adding the sender; the GUI list is redrawn
		// after the control center has been told.
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(channel, users);
		ircUserList.addUser(sender);
		settlersLobby.onJoin(sender);
		updateUserListInGui();
	}
	
	@Override
	protected void onMessage(String channel, String sender,
			String login, String hostname, String message) {
		// search for sender inside of ignored user before sending message content to GUI
		if (!ignoredUser.contains(sender)) {
			settlersLobby.ircChatMessage(sender, message);
		}
	}


	@Override
	protected void onPrivateMessage(String sender, String login,
		String hostname, String message) {
		settlersLobby.ircWhisperedMessage(sender, message);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onNotice(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onNotice(String sourceNick, String sourceLogin,
			String sourceHostname, String target, String notice) {
		boolean isEncrypted = false;
		boolean isFromNickServ = isNickServ(sourceNick, sourceLogin);
		// After decoding, the text goes through the same token checks. An encoded notice without
		// the token falls to the end and is never shown, because isEncrypted is true.
		if (notice.length() > 0 && notice.startsWith(CRYPTO_TOKEN)) {
			isEncrypted = true;
			notice = CryptoSupport.decode(notice, sourceNick, CRYPTO_TOKEN);
			Log.output("decrypted: " + notice);
		}
		// A program message always ends handling here. It is dropped during shutdown. When the
		// config trusts only encrypted messages, a plaintext one is logged and dropped. Otherwise
		// the tokenless text is forwarded with sender and target, so a channel copy can be told
		// from a direct one.
		if (notice.length() >= PROGRAM_MESSAGE_TOKEN.length() && 
				notice.substring(0, PROGRAM_MESSAGE_TOKEN.length()).equals(PROGRAM_MESSAGE_TOKEN)) {
			if (!prepareShutdown) {
				if (!settlersLobby.config.isTrustOnlyEncryptedMessages()
						|| isEncrypted) {
					settlersLobby.ircProgramMessage(
							notice.substring(PROGRAM_MESSAGE_TOKEN.length()),
							sourceNick, target);					
				} else {
					Log.output("ignored: " + sourceNick + ": " + notice);
				}
			}
			return;
		} else if (isFromNickServ && notice.length() > 17 && notice.substring(0, 17).equals("Falsches Passwort")) {
			statusOfLoginIsKnown = true;
			userIsLoggedIn = false;
			reasonForFailedLogin = "Sie haben ein falsches Passwort angegeben!";
			
			return;
		} else if (isFromNickServ && notice.length() > 19 && notice.substring(0, 19).equals("Passwort akzeptiert")) {
			statusOfLoginIsKnown = true;
			userIsLoggedIn = true;
			return;
		} else if (isFromNickServ) {
			// The remaining NickServ replies are recognised by fixed words at fixed word
			// positions. Each length guard covers the highest index tested; for example, the "not
			// registered" case needs at least 5 words, with word 1 "Chatname" and words 3 and 4
			// "nicht" "registriert.".
			String[] splittedNotice = notice.split(" ");
			if (splittedNotice.length >= 5 && splittedNotice[1].equals("Chatname") &&
					splittedNotice[3].equals("nicht") && splittedNotice[4].equals("registriert.")) {
				statusOfLoginIsKnown = true;
				userIsLoggedIn = false;
				reasonForFailedLogin = "Der Nickname ist nicht registriert!";
				return;				
			} else if (splittedNotice.length >= 7 && splittedNotice[1].equals("Chatname") &&
					splittedNotice[3].equals("wurde") && splittedNotice[6].equals("registriert.")) {
				statusOfRegistrationIsKnown = true;
				userIsRegistrated = true;
				return;
			} else if (splittedNotice.length >= 6 && splittedNotice[1].equals("Chatname") &&
					splittedNotice[4].equals("bereits") && splittedNotice[5].equals("registriert.")) {
				statusOfRegistrationIsKnown = true;
				userIsRegistrated = false;
				reasonForFailedRegistration = "Der angegebene Nick ist bereits registriert!";
				return;
			} else if (splittedNotice.length >= 8 && splittedNotice[0].equals("Versuchen") &&
					splittedNotice[6].equals("ungewöhnlicheren") && splittedNotice[7].equals("Passwort.")) {
				statusOfRegistrationIsKnown = true;
				userIsRegistrated = false;
				reasonForFailedRegistration = "Passwort ist zu kurz! (mindestens 5 Zeichen!)";
				return;
			} else if (splittedNotice.length >= 25 &&
					notice.startsWith("Dieser Chatname ist registriert und geschützt.") &&
					splittedNotice[16].equals("IDENTIFY")) {
				transmitPassword();
				return;
			}
		}
		
		// Only unencrypted notices that matched nothing above reach the GUI. Senders starting with
		// "irc." count as server messages and are shown without a target, except the real-name
		// complaint.
		if (!isEncrypted) {
			if (sourceNick.toLowerCase().startsWith("irc.")) {
				// hide the standard message of 'Your "real name" is not recognized by this server'
				if (!notice.startsWith("Your \"real name\"")) {
					settlersLobby.onNotice(sourceNick, "", notice); // output server messages
				}
			} else {
				settlersLobby.onNotice(sourceNick, target, notice);				
			}
		}
	}
	
	/**
	 * To catch program messages contained in lines that are not otherwise handled.
	 */
	@Override
	protected void onUnknown(String line) {	
		// Takes everything after the first token and drops the last character. Example:
		// "xs3Lobby;abcd" gives "abcd", and "abc" is forwarded. The single-argument overload
		// carries no sender. A token at the very end yields an empty remainder, which is skipped.
		if (line.indexOf(PROGRAM_MESSAGE_TOKEN) != -1 ) {
			String programMessage = line.substring(line.indexOf(PROGRAM_MESSAGE_TOKEN) + PROGRAM_MESSAGE_TOKEN.length());
			if (programMessage.length() > 0) {
				settlersLobby.ircProgramMessage(programMessage.substring(0, programMessage.length() - 1));
			}
		}
	}

	
	/**
	 * Called as soon as a user joins the server and indicates also the users which are already in the channel. that way
	 * we have a sync of the current users on the IRC server.
	 */
	@Override
	protected void onUserList(String channel, User[] users) {
		// After a full resync, a WHO scan is scheduled 1 s later; its end reply 315 then starts
		// the periodic away-message WHOIS sender.
		ircUserList.updatePircUsers(channel, users);
		ircUserList.synchronizeUsers();
		startScanAwayStatus();
		updateUserListInGui();
	}
	
	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onPart(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onPart(String channel, String sender, String login,
			String hostname) {
		// The list is refreshed and the leaver removed before the control center and GUI are told.
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(channel, users);
		ircUserList.removeUser(sender);
		settlersLobby.userHasLeft(sender);
		updateUserListInGui();
		settlersLobby.onPart(sender, hostname);
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onQuit(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onQuit(String sourceNick, String sourceLogin,
			String sourceHostname, String reason) {
		// QUIT carries no channel, so the stored channel and the overload without a channel are
		// used.
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(users);
		ircUserList.removeUser(sourceNick);
		settlersLobby.userHasLeft(sourceNick);
		updateUserListInGui();
		settlersLobby.onQuit(sourceNick, sourceHostname);
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onOp(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onOp(String channel, String sourceNick,
			String sourceLogin, String sourceHostname, String recipient) {
		// Op changes only affect the shown status, so a refresh and redraw are enough.
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(channel, users);
		updateUserListInGui();
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onUserMode(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onUserMode(String targetNick, String sourceNick,
			String sourceLogin, String sourceHostname, String mode) {
	}
	
	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onDeop(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onDeop(String channel, String sourceNick,
			String sourceLogin, String sourceHostname, String recipient) {
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(channel, users);
		updateUserListInGui();
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onNickChange(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onNickChange(String oldNick, String login, String hostname, String newNick) {
		// If the renamed nick is the one the control center holds, this client asks for the new
		// nick too and updates the control center's user name.
		User[] users = getUsers(channel);
		ircUserList.updatePircUsers(users);
		ircUserList.renameUser(oldNick, newNick);
		if (oldNick.equals(settlersLobby.getNick())) {
			changeNick(newNick);
			settlersLobby.setUserName(newNick);
		}
		settlersLobby.onNickChange(oldNick, newNick);
		updateUserListInGui();
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onKick(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname,
			String recipientNick, String reason) {
		// Compares against the userName given at construction. When this client is the one kicked,
		// only the reason is forwarded and the user list is left unchanged.
		if (this.userName.equals(recipientNick)) {
			settlersLobby.onKick(reason);
		} else {
			User[] users = getUsers(channel);
			ircUserList.updatePircUsers(channel, users);
			ircUserList.removeUser(recipientNick);
			updateUserListInGui();
			settlersLobby.userHasLeft(recipientNick);
			settlersLobby.onKick(recipientNick, kickerNick, kickerHostname);
		}
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onDisconnect()
	 */
	@Override
	protected void onDisconnect() {
		// Cancels the timer tasks first so they cannot send on a dead connection, then clears the
		// list and asks the control center to log out.
		stopBackgroundThreads();
		ircUserList.clearAll();
		settlersLobby.actionWantsToLogOut();
	}
	
	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onTopic(java.lang.String, java.lang.String, java.lang.String, long, boolean)
	 */
	@Override
	protected void onTopic(String channel, String topic, String setBy, long date, boolean changed) {
		// PircBot's own handling runs first. Topics of other channels are ignored, with the name
		// compared case-insensitively.
		super.onTopic(channel, topic, setBy, date, changed);
		if (channel.equalsIgnoreCase(this.channel)) {
			settlersLobby.onTopic(channel, topic);
		}
	}
	
	/**
	 * To actually join the channel. 
	 * Resets the shown topic before joining.
	 */
	public void joinChannel() {
		// Clearing the shown topic first keeps an old topic from showing until the server sends
		// the new one. A null channel does nothing.
		if (channel != null) {
			settlersLobby.onTopic(channel, "");
			this.joinChannel(channel);			
		}
	}
	
	public void setDoEncryption(boolean doEncryption) {
		this.doEncryption = doEncryption;
	}
	
	public void sendWhois(String nick) {
		this.sendRawLineViaQueue("WHOIS " + nick);
	}
	
	public void sendTopic(String topic) {
		this.setTopic(channel, topic);
	}
	
	public void sendAway(String msg) {
		// A null message becomes an empty one. The local list is updated at once; the server later
		// confirms with 306 or 305.
		msg = (msg == null) ? "" : msg;
		sendRawLineViaQueue("AWAY :" + msg);
		ircUserList.setAwayUser(userName, msg);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onServerResponse(int, java.lang.String)
	 */
	@Override
	protected void onServerResponse(int code, String response) {
		super.onServerResponse(code, response);
		// Handles the numeric replies this class needs after PircBot's own handling.
		switch (code) {
		// Own away state also switches the real name, which other lobby clients read from their
		// WHO replies (352) to mark this user.
		case 305: // user is back
			ircUserList.setAwayUser(userName, false);
			sendSetIrcname(defaultIrcName);
			updateUserListInGui();
			break;
		case 306: // user is away
			ircUserList.setAwayUser(userName, true);
			sendSetIrcname(awayIrcName);
			updateUserListInGui();
			break;
		case 378: // is connecting from ...
			if (!hideWhois) {
				int firstSpace = response.indexOf(' ');
				int secondSpace = response.indexOf(' ', firstSpace + 1);
				int lastSpace = response.lastIndexOf(' ');
				String sourceNick = response.substring(0, firstSpace);
				String whoisNick = response.substring(firstSpace + 1, secondSpace);
				if (sourceNick.equals(getName()) && whoisNick.equals(sourceNick)) {
					if (lastSpace > 0) {
						String ip = response.substring(lastSpace + 1);
						if (ip.length() > 0) {
							try {
								InetAddress address = InetAddress.getByName(ip);
								Log.output("IP: " + address.getHostAddress());
								this.setDccInetAddress(address);
							} catch (Exception e) {
								// do nothing if IP is unknown
							}
						}
					}
				}
			}
			break;
		// Start of a WHOIS reply: the nick's temporary info is cleared before the following
		// replies fill it again. A reply without a second space is skipped.
		case 311:
			int firstSpace = response.indexOf(' ');
			int secondSpace = response.indexOf(' ', firstSpace + 1);
			if (secondSpace == -1) {
				break;
			}
			String whoisNick = response.substring(firstSpace + 1, secondSpace);
			// remove temporary infos like idle and signon time
			ircUserList.clearInfoUser(whoisNick);
			break;
		case 317: // is connected since ... (idle: ...)
			if (!hideWhois) {
				Log.output("Idle: " + response);
			}
			break;
		case 301: // is away
			// The search runs backward from the character after the nick, so it finds the colon
			// that starts the message. Example: "me bob :gone: lunch" gives firstSpace 2,
			// secondSpace 6, msgStart 7, message "gone: lunch", keeping the inner colon.
			firstSpace = response.indexOf(' ');
			secondSpace = response.indexOf(' ', firstSpace + 1);
			int msgStart = response.lastIndexOf(':', secondSpace + 1);
			String targetNick = response.substring(firstSpace + 1, secondSpace);
			String awayMessage = response.substring(msgStart + 1);
			ircUserList.setAwayUser(targetNick, awayMessage);
			if (!hideWhois) {
				settlersLobby.onCommandAnswer(targetNick + " ist abwesend: " + awayMessage);
				updateUserListInGui();
			}
			break;
		// The away flags from the WHO scan are in, so the GUI is redrawn and periodic WHOIS for
		// away users starts.
		case 315: // End of WHO list.
			updateUserListInGui();
			startRetrieveAwayMessages();
			break;
		case 318: // End of WHOIS list
			// Logging is restored only when the hidden WHOIS ends; the end of any other WHOIS
			// leaves it hidden.
			if (hideWhois) {
				if (hideCommandMsg != null && response.contains(hideCommandMsg)) {
					setVerbose(true);
					hideWhois = false;
					hideCommandMsg = null;					
				}
			}
			updateUserListInGui();
			break;
		case 482:
			settlersLobby.onCommandAnswer("Dieser Befehl kann nur von Operatoren ausgeführt werden!");
			break;
		case 352: // WHO stuff
			// Skips five words to reach the nick. The real name starts after the first colon and
			// the following hop count. Example: "me #c u h s bob H :0 >>aLobby ..." gives nick
			// "bob", marked away. Malformed lines are silently skipped.
			try {
				StringTokenizer st = new StringTokenizer(response);
				for (int i=0;i<5;i++) {
					st.nextToken();
				}
				String nick = st.nextToken();
				int index = response.indexOf(':');
				if (index != -1) {
					index = response.indexOf(' ', index + 1);
					String ircName = response.substring(index + 1);
					if (ircName.startsWith(AWAY_INDICATOR)) {
						ircUserList.setAwayUser(nick, true);					
					} else if (ircName.startsWith(HERE_INDICATOR)) {
						ircUserList.setAwayUser(nick, false);
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onConnect()
	 */
	@Override
	protected void onConnect() {
		// Sends a WHOIS on itself straight to the server so reply 378 sets the DCC address early,
		// then sets user mode +i.
		super.onConnect();
		this.sendWhoisDirect(getNick());
		setMode(getNick(), "+i");
	}
	
	/**
	 * Send the updated user list to the lobby to show the new user list of all
	 * users inside the channel. Users who are already chatting are also marked.
	 * To show it correct, the list gets sorted before.
	 * 
	 */
	private void updateUserListInGui() {
		settlersLobby.ircSendUserList(ircUserList.getSortedUserList());			
	}

	private void sendSetIrcname(String ircname) {
		// Caps the real name at 50 characters; defaultIrcName includes the library version and can
		// be longer.
		if (ircname.length() > 50) {
			ircname = ircname.substring(0, 50);
		}
		this.sendRawLineViaQueue("SETNAME :" + ircname);
	}
	
	public void sendWho(String channel) {
		this.sendRawLineViaQueue("WHO " + channel);
	}
	
	/**
	 * A one-shot WHO 1 s later. Cancelling the pending task first keeps repeated user lists from
	 * stacking scans.
	 */
	private void startScanAwayStatus() {
		stopScanAwayStatus();
		ircScanAwayTask = new TimerTask() {
			@Override
			public void run() {
				sendWho(channel);
			}
		};
		this.timer.schedule(ircScanAwayTask, 1000);
	}
	
	private void stopScanAwayStatus() {
		if (ircScanAwayTask != null) {
			ircScanAwayTask.cancel();
		}
	}
	
	public String getChannel() {
		return channel;
	}

	/**
	 * Sets the hide flags before sending, and turns verbose logging off after, so the WHOIS line
	 * itself is still logged but its replies are not. Null or empty input does nothing.
	 */
	public void sendWhoisWithoutLog(String msg) {
		if (msg != null && !msg.isEmpty()) {
			hideWhois = true;
			hideCommandMsg = msg;
			sendWhoisDirect(msg);
			setVerbose(false);
		}
	}
	
	private void sendWhoisDirect(String msg) {
		if (msg != null) {
			sendRawLine("WHOIS " + msg);			
		}
	}
	
	private void startRetrieveAwayMessages() {
		stopRetrieveAwayMessages();
		ircSendWhoisTask = new IrcWhoisSender(ircUserList.getAwayUserList(), this);
		// The first run is after 100 ms, then every 2.1 message delays; a 1000 ms delay gives 2100
		// ms, which leaves the send queue room for other lines.
		timer.schedule(ircSendWhoisTask, 100, (long) (this.getMessageDelay() * 2.1));
	}
	
	private void stopRetrieveAwayMessages() {
		if (ircSendWhoisTask != null) {
			ircSendWhoisTask.cancel();
		}		
	}
	
	private void stopBackgroundThreads() {
		stopRetrieveAwayMessages();
		stopScanAwayStatus();		
	}
	
	/**
	 * For away changes reported from outside IRC numerics; the list is updated and redrawn.
	 */
	public void onUserAway(String username, String awayMessage) {
		ircUserList.setAwayUser(username, awayMessage);
		updateUserListInGui();
	}

	public void onUserBack(String username) {
		ircUserList.setAwayUser(username, false);
		updateUserListInGui();		
	}
	
	public IrcUser[] getSortedUserList() {
		return ircUserList.getSortedUserList();
	}
	
	private void transmitPassword() {
		// Verbose logging is off while identify sends the password, so the line is not logged.
		setVerbose(false);
		identify(userPassword);
		setVerbose(true);
	}

	private boolean isNickServ(String sourceNick, String sourceLogin) {
		// Both nick and login must match, so a user who merely takes the nick NickServ cannot set
		// the login flags.
		return "NickServ".equals(sourceNick) && "Services".equals(sourceLogin);
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onIncomingFileTransfer(org.jibble.pircbot.DccFileTransfer)
	 */
	@Override
	protected void onIncomingFileTransfer(DccFileTransfer transfer) {
		// The transfer object is forwarded unchanged; accepting or refusing is up to the control
		// center.
		settlersLobby.onIncomingFileTransfer(transfer);
	}

	/* (non-Javadoc)
	 * @see org.jibble.pircbot.PircBot#onFileTransferFinished(org.jibble.pircbot.DccFileTransfer, java.lang.Exception)
	 */
	@Override
	protected void onFileTransferFinished(DccFileTransfer transfer, Exception e) {
		settlersLobby.onFileTransferFinished(transfer, e);
	}

}
