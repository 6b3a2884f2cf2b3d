/*
 * Drives two lobbies through the chat commands and checks, through A's user list, that B's away
 * state and message reach the others. Set manually, it is cleared with /back. The idle timer sets
 * it when activity is missing, and a later chat message clears it. Remote state arrives
 * asynchronously, so each check on the other lobby polls with waitFor.
 */
package ControlCenter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GUI.S3User;

/**
 * Away on idle and by the away commands: others see who is away and why.
 */
public class AwayTest extends LobbyTestBase {

    private static boolean isAway(SettlersLobby lobby, String nick, String awayMsg) {
        S3User user = user(lobby, nick);
        // A user missing from the list counts as neither away nor here.
        return user != null && user.isAway() && user.getAwayMsg().equals(awayMsg);
    }

    private static boolean isHere(SettlersLobby lobby, String nick) {
        S3User user = user(lobby, nick);
        return user != null && !user.isAway();
    }

    @Test
    public void awayAndBackShowInTheOthersList() {
        SettlersLobby[] l = lobbiesInChat(2);
        SettlersLobby a = l[0], b = l[1];
        String nb = b.getNick();
        a.actionChatMessage("/awaycheck");
        // Before anyone is away, /awaycheck must report that nobody is away.
        assertTrue(chat(a).contains("Niemand ist abwesend."));
        b.actionChatMessage("/away Kaffee");
        assertTrue(chat(b).contains("Der Awaymodus wurde mit folgender Nachricht eingeschaltet: Kaffee"));
        waitFor(() -> isAway(a, nb, "Kaffee"), "B away in A's list");
        a.actionChatMessage("/awaycheck");
        assertTrue(chat(a).contains(nb + " ist abwesend: Kaffee"));
        a.actionChatMessage("/whois " + nb);
        // After the /awaycheck answer, the whois answer brings a second copy of the line.
        // Splitting with limit -1 then gives 3 parts, even if the line ends the chat.
        waitFor(() -> chat(a).split(nb + " ist abwesend: Kaffee", -1).length == 3, "whois answer");
        b.actionChatMessage("/back");
        assertTrue(chat(b).contains("Der Awaymodus wurde abgestellt."));
        waitFor(() -> isHere(a, nb), "B back in A's list");
    }

    @Test
    public void idleUserBecomesAwayAndReturnsOnActivity() {
        SettlersLobby a = registeredLobby(newNick());
        SettlersLobby b = newLobby();
        // The idle settings are applied before register, so the idle timer is already active when
        // B joins.
        b.config.setActivateAwayOnIdle(true);
        b.config.setAwayTime(2000);
        String nb = newNick();
        register(b, nb);
        // With a 2000 ms away time, B turns away with the timer message while A just waits.
        waitFor(() -> isAway(a, nb, AwayStatus.MESSAGE_AWAY_TIMER), "idle B away in A's list");
        // Any chat message counts as activity, which ends the idle away state.
        b.actionChatMessage("wieder wach");
        waitFor(() -> isHere(a, nb), "active B back in A's list");
    }
}
