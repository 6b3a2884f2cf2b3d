/*
 * Keeps one game's host, map name and participants in an ordered list that matches users by nick
 * equality. updateUser inserts or replaces an entry, and clone gives an independent snapshot whose
 * user objects are fresh.
 */
package ControlCenter.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of one game (host and map name), found by nick.
 */
public class UserInGameList implements Cloneable {
    private final String hostName;
    private final String mapName;
    private List<UserInGame> users = new ArrayList<UserInGame>();

    /**
     * Empty list outside any game: no host and no map.
     */
    public UserInGameList() {
        this("", "");
    }

    public UserInGameList(String hostName, String mapName) {
        this.hostName = hostName;
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }

    public String getHost() {
        return hostName;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this game list
     * directly.
     */
    public List<UserInGame> getUserList() {
        return users;
    }

    /**
     * Replaces the user with the same nick, or adds the user at the end.
     */
    public void updateUser(UserInGame user) {
        // indexOf uses UserInGame.equals, so a user whose nick is already listed keeps its
        // position. For example, updating "B" in [A, B, C] leaves the order A, B, C.
        int index = users.indexOf(user);
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
    }

    /**
     * @return true if the user was in the list
     */
    public boolean removeUser(UserInGame user) {
        return users.remove(user);
    }

    /**
     * Deep copy: the users are copied too, so later changes do not reach the copy.
     */
    @Override
    public UserInGameList clone() throws CloneNotSupportedException {
        // super.clone already copies hostName and mapName, which are immutable strings. Only the
        // list needs replacing, because the shallow copy would otherwise share it.
        UserInGameList copy = (UserInGameList) super.clone();
        copy.users = new ArrayList<UserInGame>(users.size());
        for (UserInGame user : users) {
            UserInGame userCopy = new UserInGame(user.getNick());
            userCopy.setJoining(user.isJoining());
            userCopy.setValid(user.isValid());
            copy.users.add(userCopy);
        }
        return copy;
    }
}
