/*
 * Checks IrcUserList ordering and away state. Operators are pircbot User objects built through the
 * non-public two-string constructor with the prefix @, and channel updates take effect only when
 * the channel matches the list's channel.
 */
package CybeVia;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.jibble.pircbot.User;
import org.junit.Test;

public class IrcUserListTest {

    private static User op(String nick) throws Exception {
        Constructor<User> c = User.class.getDeclaredConstructor(String.class, String.class);
        c.setAccessible(true);
        return c.newInstance("@", nick);
    }

    private static String sorted(IrcUserList list) {
        String result = "";
        for (IrcUser u : list.getSortedUserList()) {
            result += " " + u.getNick() + (u.isAway() ? "(" + u.getAwayMsg() + ")" : "");
        }
        return result.trim();
    }

    @Test
    public void operatorsFirstThenNicksIgnoringCase() throws Exception {
        IrcUserList list = new IrcUserList();
        list.setChannel("#s3lobby");
        for (String nick : "bob Zed anna Carl op2 Op1".split(" ")) list.addUser(nick);
        // #S3Lobby matches #s3lobby despite the case difference, while the #anders update is
        // ignored, so bob stays a plain user; neu keeps its operator rank even though it is added
        // afterwards.
        list.updatePircUsers("#S3Lobby", new User[] { op("op2"), op("Op1"), op("neu") });
        list.updatePircUsers("#anders", new User[] { op("bob") });
        list.addUser("neu");
        assertEquals("neu Op1 op2 anna bob Carl Zed", sorted(list));
    }

    @Test
    public void awayStateFollowsRenameAndRemove() {
        IrcUserList list = new IrcUserList();
        for (String nick : "a b c".split(" ")) list.addUser(nick);
        list.setAwayUser("a", "beim Essen");
        list.setAwayUser("b", true);
        // An empty away message counts as not away, true marks a user away with an empty message,
        // and an unknown nick is ignored.
        list.setAwayUser("c", "");
        list.setAwayUser("fremd", "x");
        assertEquals("a(beim Essen) b() c", sorted(list));
        list.setAwayUser("a", false);
        list.renameUser("b", "b2");
        list.removeUser("c");
        assertEquals("a b2()", sorted(list));
        assertEquals("[b2]", list.getAwayUserList().toString());
    }
}
