/*
 * Holds the program settings in fields, loaded from config.xml in the working directory with a
 * bundled default config passed to each lookup. loadDefaultConfig must run before
 * tryToLoadConfigOrDie, since the load reads defaultConfig directly and a null one makes it fail
 * with the error dialog. saveCurrentConfiguration writes the fields back to the same file. Empty
 * strings are stored in the XML as the text "null" and read back as empty. Favorite maps form a
 * list, most recently added first, capped at favoriteMapsMaxSize.
 */
package ControlCenter;

import SolveNor.GameStarter;
import SolveNor.PixelColorChecker;

import XMLCommunication.XMLCommunicator;
import XMLCommunication.XMLFiles;

import java.awt.Point;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Configuration {
    /**
     * The user's config.xml. It is null until a load gets that far, and while it is null
     * setConfigData drops every write.
     */
    private XMLCommunicator xmlConfig;
    /**
     * Bundled defaults read from the classpath by loadDefaultConfig.
     */
    private XMLCommunicator defaultConfig;

    private String userName;
    private String encryptedPassword;
    private String gamePath;
    private String serverURL;
    private String defaultServerURL;
    /**
     * Kept as text; getTimeOutAsInt parses it with a fallback.
     */
    private String timeOut;
    private String channel;
    private String defaultChannel;
    private String mapDownloadPath;
    private String helpPath;
    private boolean doEncryption;
    private boolean trustOnlyEncryptedMessages;
    private boolean doWriteInLogFile;
    /**
     * Milliseconds in memory, while the XML holds seconds.
     */
    private int awayTime;
    private boolean activateAwayOnIdle;
    private boolean activateAwayOnGameStart;
    private boolean isLocalMode;
    private String defaultAwayMsg;
    /**
     * Most recently added first; its length is kept to favoriteMapsMaxSize by readFavoriteMaps and
     * addFavoriteMap.
     */
    private List<String> favoriteMaps = new ArrayList<String>();
    /**
     * readFavoriteMaps resets any value outside 0 to 1000 to 10.
     */
    private int favoriteMapsMaxSize = 10;
    private boolean saveWindowPosition = false;
    /**
     * Read and written only when saveWindowPosition is true. It is null when the stored value
     * can't be parsed.
     */
    private Point windowMainPosition;
    private boolean isOpenedSettings;
    private boolean isOpenedMapChoosing;
    private int fontSize;
    private boolean autoSave;
    private int autoSaveTimer;
    private String autoSaveSoundFile;
    private boolean stopStoringTools;

	/**
	 * Returns true once every setting is read. Any exception, such as a missing key in both
	 * configs or an unparsable number, shows a dialog, is logged and returns false. Fields
	 * assigned before the failure keep their new values.
	 */
	boolean tryToLoadConfigOrDie() {
		try {
			// A missing config.xml is created first, so the read below has a file to open.
			if (!new File("config.xml").exists()) {
				XMLFiles.createInitialFile("config.xml");
			}
			defaultServerURL = emptyIfNull(defaultConfig.getByPath("serverURL"));
			defaultChannel = emptyIfNull(defaultConfig.getByPath("channel"));
			XMLFiles xmlFiles = XMLFiles.getInstance();
			xmlConfig = xmlFiles.getXMLCommunicatorOfFile("config.xml");
			// The flag is reset before the reads, so the check after them reflects only this load.
			xmlConfig.isDefaultValueWasUsed = false;
			userName = emptyIfNull(xmlConfig.getByPath("userName", defaultConfig));
            encryptedPassword = emptyIfNull(xmlConfig.getByPath("password", defaultConfig));
            gamePath = emptyIfNull(xmlConfig.getByPath("gamePath", defaultConfig));
            serverURL  = emptyIfNull(xmlConfig.getByPath("serverURL", defaultConfig));
            channel  =  emptyIfNull(xmlConfig.getByPath("channel", defaultConfig));
            timeOut = emptyIfNull(xmlConfig.getByPath("timeOut", defaultConfig));
            mapDownloadPath = emptyIfNull(xmlConfig.getByPath("url/mapDownload", defaultConfig));
            helpPath = emptyIfNull(xmlConfig.getByPath("url/hilfe", defaultConfig));
            // Boolean.parseBoolean gives false for null or any text other than "true" in any case,
            // so an unreadable flag turns the option off instead of failing the load.
            doEncryption = Boolean.parseBoolean(xmlConfig.getByPath("encryption", defaultConfig));
            trustOnlyEncryptedMessages = Boolean.parseBoolean(xmlConfig.getByPath("trustOnlyEncryptedMessages", defaultConfig));
            doWriteInLogFile = Boolean.parseBoolean(xmlConfig.getByPath("logfile", defaultConfig));
            defaultAwayMsg = emptyIfNull(xmlConfig.getByPath("defaultAwayMsg", defaultConfig));
            isOpenedSettings = Boolean.parseBoolean(xmlConfig.getByPath("advancedSettings/settings", defaultConfig));
            isOpenedMapChoosing = Boolean.parseBoolean(xmlConfig.getByPath("advancedSettings/mapChoosing", defaultConfig));
            // An absent or non-numeric fontSize throws here, which ends the whole load through the
            // outer catch.
            fontSize = Integer.parseInt(xmlConfig.getByPath("fontSize", defaultConfig));
            // This fallback runs after the read, so a stored empty or "null" message becomes
            // MESSAGE_AWAY_DEFAULT.
            if (defaultAwayMsg.isEmpty()) defaultAwayMsg = AwayStatus.MESSAGE_AWAY_DEFAULT;
            // Seconds to milliseconds, e.g. a stored 300 gives 300000.
            this.awayTime = 1000 * Integer.parseInt(xmlConfig.getByPath("awayTime", defaultConfig));
            this.isLocalMode = Boolean.parseBoolean(xmlConfig.getByPath("localMode", defaultConfig));
            this.activateAwayOnIdle = Boolean.parseBoolean(xmlConfig.getByPath("activateAwayOnIdle", defaultConfig));
            this.activateAwayOnGameStart = Boolean.parseBoolean(xmlConfig.getByPath("activateAwayOnGameStart", defaultConfig));
            // Runs after gamePath is read, because isValidMap resolves each map file relative to
            // gamePath.
            readFavoriteMaps();
            // GameStarter - Konfiguration
        	GameStarter.mapSelectDelayAfterClick = Integer.parseInt(emptyIfNull(xmlConfig.getByPath("gameStarter/mapSelectDelayAfterClick", defaultConfig)));
        	GameStarter.mapSelectFastVariant = Boolean.parseBoolean(xmlConfig.getByPath("gameStarter/mapSelectFast", defaultConfig));
        	PixelColorChecker.colorVariation = Integer.parseInt(emptyIfNull(xmlConfig.getByPath("gameStarter/colorCheckVariation", defaultConfig)));
        	// Spiel Konfiguration
            autoSave = Boolean.parseBoolean(xmlConfig.getByPath("inGame/autoSave", defaultConfig));
            autoSaveTimer  = Integer.parseInt(emptyIfNull(xmlConfig.getByPath("inGame/autoSaveTimer", defaultConfig)));
            autoSaveSoundFile = emptyIfNull(xmlConfig.getByPath("inGame/autoSaveSoundFile", defaultConfig));
            stopStoringTools = Boolean.parseBoolean(xmlConfig.getByPath("inGame/stopStoringTools", defaultConfig));
            // Fensterposition Konfigurieren
            saveWindowPosition = Boolean.parseBoolean(xmlConfig.getByPath("saveWindowPosition", defaultConfig));
            // Expects "x,y", e.g. "120,80" gives Point(120, 80). A missing comma, a non-number or
            // an absent value leaves windowMainPosition null instead of failing the load.
            if (saveWindowPosition) {
                try {
                    String windowPosition = emptyIfNull(xmlConfig.getByPath("windowPosition", defaultConfig));
                    String[] values = windowPosition.split(",");
                    windowMainPosition = new Point(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                } catch (Exception e) {
                    windowMainPosition = null;
                }
            }
			// The flag is set when a lookup had to take its value from the defaults, and the
			// dialog then tells the user that config.xml is outdated.
			if (xmlConfig.isDefaultValueWasUsed) {
				JOptionPane.showMessageDialog(new JFrame(), "Die config.xml Datei ist veraltet. Es werden teilweise Standardwerte für die Konfiguration verwendet.");
			}
            // EXE Pfad aus der Registrierung holen
            String gamePathFromReg = RegQuery.getS3ExeFilePath();
            // The registry path only fills an empty gamePath; a configured path takes precedence.
            if (gamePath.isEmpty() && gamePathFromReg != null) {
                gamePath = gamePathFromReg;
            }
			return true; 
		} catch (Exception e) {
			JOptionPane.showMessageDialog(new JFrame(), "Fehler beim Laden der Konfiguration: " + e.getMessage()) ;
			Log.outputException(e);
			return false;
		}
    }
    /**
     * The inverse of nullIfEmpty: both null and the literal text "null" map to "", since empty
     * settings are saved as "null".
     */
    private String emptyIfNull(String text) {
        if (text == null || text.equals("null")) return "";
        else return text;
    }
    /**
     * Empty or null becomes the text "null" so the XML always gets a value.
     */
    private String nullIfEmpty(String text) {
        if (text == null || text.isEmpty()) return "null";
        else return text;
    }
    /**
     * A NullPointerException, for example from xmlConfig still being null, is swallowed and the
     * write is dropped. Other exceptions propagate to the caller.
     */
    void setConfigData(String path, String value) {
        try {
            xmlConfig.setByPath(path, value);
        } catch (NullPointerException ignored) {}
    }
    /**
     * A null obj throws here, before reaching the catch in the String overload.
     */
    void setConfigData(String path, Object obj) {
        setConfigData(path, obj.toString());
    }
    private void readFavoriteMaps() {
        try {
            // Reset to 10 first, so a missing or non-numeric maxSize gives 10 instead of keeping
            // the previous value.
            favoriteMapsMaxSize = 10;
            String val = xmlConfig.getByPath("favoriteMaps/maxSize", defaultConfig);
            favoriteMapsMaxSize = Integer.parseInt(val);
        } catch (Exception ignored) {
        } finally {
            // The finally block also clamps values that parsed but are out of range, e.g. 5000
            // becomes 10.
            if (favoriteMapsMaxSize < 0 || favoriteMapsMaxSize > 1000) {
                favoriteMapsMaxSize = 10;
            }
        }
        String mapFilePath;
        // Cleared before reading, so calling this again replaces the list rather than appending to
        // it.
        favoriteMaps.clear();
        try {
            String[] maps = xmlConfig.getAllByPath("favoriteMaps/map");
            // The limit counts entries read, not entries kept. With maxSize 10 and three invalid
            // paths among the first ten, only seven maps are loaded.
            for (int i = 0; i < favoriteMapsMaxSize && i < maps.length; i++) {
                mapFilePath = maps[i];
                if (isValidMap(mapFilePath)) {
                    favoriteMaps.add(mapFilePath);
                }
            }
        } catch (Exception ignored) {}
    }
    /**
     * Prüft ob eine Map-Datei auf dem System existiert und sich somit für die Speicherung eignet.
     * @param mapFilePath Der Pfad nach der Karte.
     * @return True, wenn eine passende Datei existiert, ansonsten false.
     */
    public boolean isValidMap(String mapFilePath) {
    	// Zufallskarte muss nicht existieren
        if (mapFilePath != null && mapFilePath.startsWith("RANDOM")) return true;
    	if (mapFilePath == null || mapFilePath.isEmpty()) return false;
        // Resolved against the Map folder beside the game executable with the platform's separator:
        // gamePath "C:\S3\s3.exe" and "MULTI\foo.map" give "C:\S3\Map\MULTI\foo.map". With no
        // separator in gamePath the prefix is just "Map", relative to the working directory.
        File file = new File(gamePath.substring(0, gamePath.lastIndexOf(File.separator) + 1) + "Map" + File.separator
                + mapFilePath.replace("\\", File.separator));
        // The file must exist and be a regular file, and the given path must end in .map in any
        // case, e.g. "foo.MAP" passes. A stored "null" fails this check, so empty slots are
        // dropped on read.
        if (file.exists() && file.isFile() && mapFilePath.toLowerCase().endsWith(".map")) {
            return true;
        }
        return false;
    }
    /**
     * Writes exactly favoriteMapsMaxSize slots with indexes starting at 1. Slots beyond the list
     * get "null", so maps from an earlier, longer list are overwritten.
     */
    private void writeFavoriteMaps() {
        setConfigData("favoriteMaps/maxSize", Integer.toString(favoriteMapsMaxSize));
        for (int i=0; i < favoriteMapsMaxSize; i++) {
            String path = "favoriteMaps/map[" + (i+1) + "]";
            try {
                if (i < favoriteMaps.size()) setConfigData(path, nullIfEmpty(favoriteMaps.get(i)));
                else setConfigData(path, nullIfEmpty(""));
            } catch (Exception ignored) {}
        }
    }
    /**
     * Moves mapPath to the front, removing an earlier copy, then trims the tail to
     * favoriteMapsMaxSize. With max 3 and [a,b,c], adding b gives [b,a,c], and then adding d gives
     * [d,b,a]. Null, empty and "Savegame" paths are ignored.
     */
    public void addFavoriteMap(String mapPath) {
        if (mapPath == null || mapPath.isEmpty() || mapPath.indexOf("Savegame") != -1) return;
        favoriteMaps.remove(mapPath);
        favoriteMaps.add(0, mapPath);
        while (favoriteMaps.size() > this.favoriteMapsMaxSize) {
            favoriteMaps.remove(favoriteMaps.size()-1);
        }
    }
    /**
     * Returns false after logging when building the communicator from the bundled resource throws.
     */
    boolean loadDefaultConfig() {
		@SuppressWarnings("resource")
		InputStream inputStream = getClass().getResourceAsStream("/XMLCommunication/config.xml");
		try {
			defaultConfig = XMLFiles.getXMLCommunicatorOfStream(inputStream);
		} catch (Exception e) {
			Log.outputException(e);
			return false;
		}
        return true;
    }
    /**
     * Copies the fields into xmlConfig, then writes config.xml; only a failure of that write
     * returns false. Encryption, logfile, the url paths, gameStarter values and
     * activateAwayOnGameStart are read on load but not written here, so their file values stay as
     * they were.
     */
    boolean saveCurrentConfiguration() {
        setConfigData("userName", nullIfEmpty(userName));
        // A null password leaves the stored value untouched, while an empty one is written as
        // "null".
        if (encryptedPassword != null) {
            setConfigData("password", nullIfEmpty(encryptedPassword));
        }
        setConfigData("gamePath", nullIfEmpty(gamePath));
        setConfigData("serverURL", nullIfEmpty(serverURL));
        setConfigData("channel", nullIfEmpty(channel));
        setConfigData("timeOut", nullIfEmpty(timeOut));
        setConfigData("fontSize", Integer.toString(fontSize));
        setConfigData("activateAwayOnIdle", Boolean.toString(activateAwayOnIdle));
        // Back to seconds, e.g. 300000 ms is saved as 300; integer division saves anything under
        // 1000 ms as 0.
        setConfigData("awayTime", Integer.toString(awayTime / 1000));
        setConfigData("localMode", Boolean.toString(isLocalMode));
        setConfigData("defaultAwayMsg", nullIfEmpty(defaultAwayMsg));
        setConfigData("advancedSettings/settings", Boolean.toString(isOpenedSettings));
        setConfigData("advancedSettings/mapChoosing", Boolean.toString(isOpenedMapChoosing));
        setConfigData("inGame/autoSave", Boolean.toString(autoSave));
        setConfigData("inGame/autoSaveTimer", Integer.toString(autoSaveTimer));
        setConfigData("inGame/autoSaveSoundFile", nullIfEmpty(autoSaveSoundFile));
        setConfigData("inGame/stopStoringTools", Boolean.toString(stopStoringTools));
        setConfigData("saveWindowPosition", Boolean.toString(saveWindowPosition));
        // A null position is not written, so the previous value in the file stays.
        if (saveWindowPosition && windowMainPosition != null) {
            String value = windowMainPosition.x + "," + windowMainPosition.y;
            setConfigData("windowPosition", value);
        }
        writeFavoriteMaps();
        try {
			xmlConfig.saveInXMLFile("config.xml");
		} catch (Exception e) {
			Log.outputException(e);
			return false;
		}
		return true;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getEncryptedPassword() {
        return encryptedPassword;
    }
    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }
    public String getGamePath() {
        return gamePath;
    }
    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }
    public String getServerURL() {
        return serverURL;
    }
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
    public String getTimeOut() {
        return timeOut;
    }
    /**
     * Falls back to 30 when timeOut is null or not a number, and raises anything below 1 to 1. For
     * example, "0" or "-5" gives 1 and "abc" gives 30.
     */
    public int getTimeOutAsInt() {
    	int result = 30;
    	try {
        	result = Integer.parseInt(timeOut);
    	} catch (Exception e) { }
        return Math.max(result, 1);
    }
    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getMapDownloadPath() {
        return mapDownloadPath;
    }
    public void setMapDownloadPath(String mapDownloadPath) {
        this.mapDownloadPath = mapDownloadPath;
    }
    public String getHelpPath() {
        return helpPath;
    }
    public void setHelpPath(String helpPath) {
        this.helpPath = helpPath;
    }
    public boolean isDoEncryption() {
        return doEncryption;
    }
    public void setDoEncryption(boolean doEncryption) {
        this.doEncryption = doEncryption;
    }
    public boolean isDoWriteInLogFile() {
        return doWriteInLogFile;
    }
    public boolean isOpenedSettings() { return isOpenedSettings; }
    public boolean isOpenedMapChoosing() { return isOpenedMapChoosing; }
    public void setDoWriteInLogFile(boolean doWriteInLogFile) {
        this.doWriteInLogFile = doWriteInLogFile;
    }
    public int getAwayTime() {
        return awayTime;
    }
    /**
     * Takes milliseconds, like the field.
     */
    public void setAwayTime(int awayTime) {
        this.awayTime = awayTime;
    }
    public boolean isActivateAwayOnIdle() {
        return activateAwayOnIdle;
    }
    public void setActivateAwayOnIdle(boolean activateAwayOnIdle) {
        this.activateAwayOnIdle = activateAwayOnIdle;
    }
    public boolean isActivateAwayOnGameStart() {
        return activateAwayOnGameStart;
    }
    public void setActivateAwayOnGameStart(boolean activateAwayOnGameStart) {
        this.activateAwayOnGameStart = activateAwayOnGameStart;
    }
    public void setOpenedSettings(boolean isOpenedSettings) { this.isOpenedSettings = isOpenedSettings; }
    public void setOpenedMapChoosing(boolean isOpenedMapChoosing) { this.isOpenedMapChoosing = isOpenedMapChoosing; }
    public boolean isLocalMode() {
        return isLocalMode;
    }
    public void setLocalMode(boolean isLocalMode) {
        this.isLocalMode = isLocalMode;
    }
    public String getDefaultAwayMsg() {
        return defaultAwayMsg;
    }

    public void setDefaultAwayMsg(String defaultAwayMsg) {
        this.defaultAwayMsg = defaultAwayMsg;
    }
    /**
     * Returns the list itself, so changes made by callers show up in what writeFavoriteMaps saves.
     */
    public List<String> getFavoriteMaps() { return favoriteMaps; }
    public void setFavoriteMaps(List<String> favoriteMaps) { this.favoriteMaps = favoriteMaps; }
    public int getFavoriteMapsMaxSize() {
        return favoriteMapsMaxSize;
    }
    /**
     * Not range-checked and doesn't trim favoriteMaps. addFavoriteMap trims on its next call, and
     * writeFavoriteMaps writes only this many slots.
     */
    public void setFavoriteMapsMaxSize(int favoriteMapsMaxSize) {
        this.favoriteMapsMaxSize = favoriteMapsMaxSize;
    }
    public boolean isSaveWindowPosition() { return saveWindowPosition; }
    public void setSaveWindowPosition(boolean saveWindowPosition) { this.saveWindowPosition = saveWindowPosition; }
    public Point getWindowMainPosition() {
        return windowMainPosition;
    }
    public void setWindowMainPosition(Point windowMainPosition) { this.windowMainPosition = windowMainPosition; }
	public XMLCommunicator getDefaultConfig() {
		return defaultConfig;
	}
	public void setDefaultConfig(XMLCommunicator defaultConfig) {
		this.defaultConfig = defaultConfig;
	}
	public XMLCommunicator getXmlConfig() {
		return xmlConfig;
	}
	public void setXmlConfig(XMLCommunicator xmlConfig) {
		this.xmlConfig = xmlConfig;
	}
	public String getAutoSaveSoundFile() {
		return autoSaveSoundFile;
	}
	public void setAutoSaveSoundFile(String autoSaveSoundFile) {
		this.autoSaveSoundFile = autoSaveSoundFile;
	}
	public void setFontSize(int size) {
		this.fontSize = size;
	}
	public int getFontSize() {
		return fontSize;
	}
	public boolean isStopStoringTools() {
		return stopStoringTools;
	}
	public void setStopStoringTools(boolean stopStoringTools) {
		this.stopStoringTools = stopStoringTools;
	}
	public boolean isAutoSave() {
		return autoSave;
	}
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
	public int getAutoSaveTimer() {
		return autoSaveTimer;
	}
	public void setAutoSaveTimer(int autoSaveTimer) {
		this.autoSaveTimer = autoSaveTimer;
	}
	public boolean isTrustOnlyEncryptedMessages() {
		return trustOnlyEncryptedMessages;
	}
	/**
	 * Taken from the bundled defaults, not from config.xml, so these keep the shipped values even
	 * when the user changes serverURL or channel.
	 */
	public String getDefaultServerURL() {
		return defaultServerURL;
	}
	public String getDefaultChannel() {
		return defaultChannel;
	}

}
