/*
 * Hands out numeric IDs for hosted games and keeps one record per ID (IP, host user name, map
 * name) in a Vector, so a game can later be found by ID, by IP plus host, or by host alone.
 * Entries are appended in creation order, and dropGame removes one entry while clear removes all.
 * Most methods first log the whole list through outputVector.
 */
package ControlCenter;

import java.util.Iterator;
import java.util.Vector;

public class GameIDDisposer {
    /**
     * Enthaelt alle vergebenen Spiel-IDs.
     */
    private Vector<GameIDKey> vector;

    /**
     * Liefert eine neue ID fuer ein Spiel.
     *
     * @param ip        die IP
     * @param hostUserName der Spielhost
     * @param mapName   der Kartenname
     * @return die neue ID
     */
    protected int addGameAndGetID(String ip, String hostUserName, String mapName) {
        Log.output("GameIDDisposer.addGameAndGetID(): " + ip);
        Log.output("output Vector:");
        outputVector();

        int newID = 0;
        // A new ID is one more than the ID of the last entry, or 0 when the list is empty, so IDs
        // in the list stay strictly ascending; with IDs 0, 1, 2, dropping 2 makes the next ID 2
        // again, while dropping 0 makes it 3.
        if(!vector.isEmpty()) {
            GameIDKey lastGameIDKey = vector.lastElement();
            newID = lastGameIDKey.getID() + 1;
        }
        GameIDKey gameIDKey = new GameIDKey(newID, ip, hostUserName, mapName);
        vector.add(gameIDKey);
        return gameIDKey.getID();
    }

    /**
     * Bestimmt die ID des Spiels mit der Beschreibung.
     *
     * @param ip        die IP
     * @param hostUserName der Spielhost
     * @return die ID des Spiels, ansonsten -1
     */
    protected int getIDOf(String ip, String hostUserName) {
        Log.output("output Vector:");
        outputVector();

        // Stays -1 when nothing matches; because of the break, the oldest matching entry wins.
        int id = -1;
        GameIDKey currentGameIDKey;
        for(Iterator<GameIDKey> it=vector.iterator(); it.hasNext(); ) {
            currentGameIDKey = it.next();
          if(currentGameIDKey.match(ip, hostUserName)) {
                id = currentGameIDKey.getID();
                break;
            }
        }
        return id;
    }

    /**
     * Bestimmt die Spiel-ID des ersten Spiels mit dem User.
     *
     * @param hostUserName der Spielhost
     * @return die ID des Spiels, ansonsten -1
     */
    protected int getIDOf(String hostUserName) {
        Log.output("output Vector:");
        outputVector();

        int id = -1;
        GameIDKey currentGameIDKey;
        for(Iterator<GameIDKey> it=vector.iterator(); it.hasNext(); ) {
            currentGameIDKey = it.next();
          // Compares only the host name, so with several games by one host the oldest one's ID is
          // returned.
          if(currentGameIDKey.getUser().equals(hostUserName)) {
                id = currentGameIDKey.getID();
                break;
            }
        }
        return id;
    }

    /**
     * Eine ID wird wieder frei.
     *
     * @param id die freigewordene ID
     */
    protected void dropGame(int id) {
        Log.output("übergebene gameID: " + Integer.toString(id));
        Log.output("output Vector:");
        outputVector();
        GameIDKey currentGameIDKey;
        for(Iterator<GameIDKey> it=vector.iterator(); it.hasNext(); ) {
            currentGameIDKey = it.next();
            if(currentGameIDKey.getID()==id) {
                Log.output("gefundene gameIDKey: " + currentGameIDKey.getID() + " " + currentGameIDKey.getIP() + " " + currentGameIDKey.getMap() + " " + currentGameIDKey.getUser());
                outputVector();
                Log.output("wird gelöscht...");
                // Removing from the Vector while iterating works only because the loop breaks
                // right after; a further it.next() would throw ConcurrentModificationException.
                vector.remove(currentGameIDKey);
                outputVector();
                break;
            }
        }
    }

    protected GameIDDisposer() {
        vector = new Vector<GameIDKey>();
    }

    /**
     * The printed index i is the position in the list, which differs from the game ID once entries
     * have been dropped.
     */
    public void outputVector() {
        Log.output("Spiele im GameIDDisposer:");
        int i=0;
        GameIDKey currentGameIDKey;
        for(Iterator<GameIDKey> it=vector.iterator(); it.hasNext(); i++) {
            currentGameIDKey = it.next();
            Log.output(Integer.toString(i) + ": " + currentGameIDKey.getID() + " " + currentGameIDKey.getIP() + " " + currentGameIDKey.getMap() + " " + currentGameIDKey.getUser());
        }
    }

    /**
     * Returns null for an unknown ID; the three getters below turn the resulting
     * NullPointerException into an empty string.
     */
    private GameIDKey get(int id) {
        outputVector();
        GameIDKey currentGameIDKey;
        for(Iterator<GameIDKey> it=vector.iterator(); it.hasNext(); ) {
            currentGameIDKey = it.next();
            if(currentGameIDKey.getID()==id) {
                return currentGameIDKey;
            }
        }
        return null;
    }

    protected String getIPOf(int id) {
        try {
            return get(id).getIP();
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    protected String getMapOf(int id) {
        try {
            return get(id).getMap();
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    protected String getUserOf(int id) {
        try {
            return get(id).getUser();
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * After clearing, the next ID handed out starts at 0 again.
     */
    protected void clear() {
        Log.output("aufgerufen");
        vector.clear();
    }

}
