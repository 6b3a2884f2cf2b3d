/*
 * Handles the pre-game room once the user is in it. On the host, it records users who want to join
 * or have joined, flags them invalid when their map name differs, and broadcasts departures. A
 * client that is not the host accepts a comma-separated user list, or a part notice, only when it
 * names the known host. getMapUserListGameProgramMessage packs the valid users who are no longer
 * joining into one or more messages, which the host sends.
 */
package ControlCenter.state;

import ControlCenter.SettlersLobby;
import ControlCenter.Log;

import java.util.ArrayList;
import java.util.List;

public class GameStateInMinichat extends GameState {
    public GameStateInMinichat(SettlersLobby settlersLobby, UserInGameList userList, UserInGame user, UserInGame host) {
        super(settlersLobby, userList, user, host);
    }

    @Override
    public synchronized void onWantsToJoin(UserInGame user, String mapName) {
        // Only the host tracks pending joiners; other clients ignore the request.
        if (!isHost) {
            return;
        }

        // A mismatched map name keeps the user in the list but flags them invalid, which leaves
        // them out of the list messages.
        if (!isValid(mapName)) {
            user.setValid(false);
        }

        user.setJoining(true);
        userList.updateUser(user);
        updateListInGui();
    }

    @Override
    public synchronized void onJoin(UserInGame user, String mapName) {
        if (isHost) {
            rawOnJoin(user, mapName);
            // After recording the joiner, the host schedules a resend of the full user list.
            settlersLobby.scheduleSendMapUserList();
            updateListInGui();
        }
    }

    private void rawOnJoin(UserInGame user, String mapName) {
        if (!isValid(mapName)) {
            user.setValid(false);
        }

        // Clearing joining makes the user count as present in getMapUserListGameProgramMessage.
        user.setJoining(false);
        userList.updateUser(user);
    }

    @Override
    public synchronized void onJoin(String mapUserList, String mapName, String hostName) {
        // A client that is not the host takes the list only from its own host, matched by exact
        // nick; the host ignores such lists.
        if (isHost || !host.getNick().equals(hostName)) {
            return;
        }

        // Empty entries are skipped, so "a,,b" yields users a and b, and an empty string yields
        // none.
        String[] tokens = mapUserList.split(",");
        for (String user : tokens) {
            if (!user.isEmpty()) {
                rawOnJoin(new UserInGame(user), mapName);
            }
        }

        updateListInGui();
    }

    @Override
    public synchronized void onPart(UserInGame user, String mapName, String hostName) {
        if (isHost || !host.getNick().equals(hostName)) {
            return;
        }

        onPart(user, mapName);
    }

    @Override
    public synchronized void onPart(UserInGame user, String mapName) {
        // The refresh and the host broadcast happen only when removeUser reports a change, so a
        // repeated part event sends nothing again.
        boolean isChanged = userList.removeUser(user);
        if (isChanged) {
            updateListInGui();
            if (isHost) {
                sendBroadcastGameProgramMessage("14", user, mapName);
            }
        }
    }

    @Override
    public synchronized void userHasStartedGame() {
        Log.output("Spiel gestartet.");
        setGameState(new GameStateInGame(settlersLobby, userList, this.user, this.host));
    }

    @Override
    public synchronized void userWantsToJoinGame(String hostName, String mapName) {
        // A client that is not the host tells its current host it is leaving before the base class
        // switches rooms.
        if (!isHost) {
            sendGameProgramMessage("12", host);
        }
        super.userWantsToJoinGame(hostName, mapName);
    }

    @Override
    public synchronized void userWantsToCreateGame(String mapName) {
        if (!isHost) {
            sendGameProgramMessage("12", host);
        }
        super.userWantsToCreateGame(mapName);
    }

    @Override
    public synchronized List<String> getMapUserListGameProgramMessage() {
        List<String> result = new ArrayList<String>();
        if (!isHost) {
            return result;
        }

        // Each pass of the outer loop emits one message. Because i carries over, each pass resumes
        // where the last one stopped, and an empty user list gives no messages.
        for (int i = 0, size = userList.getUserList().size(), maxLen; i < size; ) {
            List<UserInGame> users = userList.getUserList();
            StringBuilder sb = new StringBuilder();

            final String messageBegin = "13;" + this.user.getNick() + ";" + userList.getMapName() + ";";
            // Example: the prefix "13;h;m;" is 7 characters, giving a budget of 330. The length is
            // checked before appending, so a chunk can pass the budget by up to one nick.
            maxLen = 337 - messageBegin.length();
            for (; i < size && sb.length() <= maxLen; ++i) {
                UserInGame user = users.get(i);
                // Joining or invalid users are skipped but still use up an index.
                if (!user.isJoining() && user.isValid()) {
                    sb.append(user.getNick());
                    sb.append(',');
                }
            }

            if (sb.length() > 0) {
                // Drops the trailing comma; a chunk whose users were all skipped yields only the
                // prefix.
                sb.deleteCharAt(sb.length() - 1);
            }

            final String msg = messageBegin + sb.toString();
            result.add(msg);
        }
        return result;
    }
}
