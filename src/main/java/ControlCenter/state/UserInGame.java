/*
 * Holds one game participant's nick together with a joining flag and a valid flag. Identity is the
 * nick alone, so lookups and replacements in UserInGameList match by nick whatever the flags hold.
 */
package ControlCenter.state;

/**
 * One user in a game's list. Users are equal by nick, so a fresh object finds the listed one.
 */
public class UserInGame {
    private final String nick;
    private boolean isJoining = false;
    private boolean isValid = true;

    public UserInGame(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public boolean isJoining() {
        return isJoining;
    }

    public void setJoining(boolean isJoining) {
        this.isJoining = isJoining;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the nick counts, so two objects with the same nick but different flags are equal,
        // which lets updateUser swap in a changed copy. The nick must not be null, because both
        // this method and hashCode call methods on it.
        return obj instanceof UserInGame && nick.equals(((UserInGame) obj).nick);
    }

    @Override
    public int hashCode() {
        return nick.hashCode();
    }

    @Override
    public String toString() {
        return nick;
    }
}
