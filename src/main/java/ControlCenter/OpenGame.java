/*
 * Observable model of one open game in the lobby. Host, map, amazon flag and goods are fixed at
 * construction, while name, maximum and current player count can change. Each setter and destroy
 * notifies observers with one of the string constants, which names what changed, so an observer
 * can update just that part.
 */
package ControlCenter;

import java.util.Observable;

public class OpenGame extends Observable {

    /**
     * These constants are passed as the notifyObservers argument; observers compare against them.
     */
    public static final String NEW_NAME = "name";
    public static final String NEW_MAX_PLAYER = "maxPlayer";
    public static final String NEW_CURRENT_PLAYER = "currentPlayer";
    public static final String DESTROYED = "destroyed";

    //Eigenschaften
    private String hostUserName;
    private String name;
    private String map;
    private boolean amazonen;
    private String goods;

    //Player
    private int maxPlayer;
    private int currentPlayer;


    //METHODEN ==========================================================================================================

    public OpenGame(String hostUserName, String name, String map, boolean amazonen, String goods, int maxPlayer, int currentPlayer) {
        this.hostUserName = hostUserName;
        this.name = name;
        this.map = map;
        this.amazonen = amazonen;
        this.goods = goods;

        this.maxPlayer = maxPlayer;
        this.currentPlayer = currentPlayer;
    }


    //GETTER / SETTER ===================================================================================================

    public String getName() {
        return name;
    }

    public int getMaxPlayer() {
        return maxPlayer;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public String getMap() {
        return map;
    }

    public boolean isAmazonen() {
        return amazonen;
    }

    public String getHostUserName() {
        return hostUserName;
    }

    public String getGoods() {
        return goods;
    }


    public void setMaxPlayer(int maxPlayer) {
        this.maxPlayer = maxPlayer;
        // setChanged must come first, otherwise Observable sends no notification; observers are
        // notified even when the value did not change.
        setChanged();
        notifyObservers(NEW_MAX_PLAYER);
    }

    public void setName(String name) {
        this.name = name;
        setChanged();
        notifyObservers(NEW_NAME);
    }

    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
        setChanged();
        notifyObservers(NEW_CURRENT_PLAYER);
    }

    /**
     * Changes no field; it only tells observers with DESTROYED that the game is gone.
     */
    public void destroy() {
        setChanged();
        notifyObservers(DESTROYED);
    }

}
