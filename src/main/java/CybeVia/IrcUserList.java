/*
 * Tracks the channel's users, keyed by exact nick in insertion order, and merges two sources. One
 * source is PircBot's user array, which is stored and supplies the operator flags. The other is
 * individual calls that add, remove or rename users or set their away state. updatePircUsers only
 * refreshes the flags of known users, while synchronizeUsers rebuilds the map from the stored
 * array. Every method locks on the list, and readers receive copies.
 */
package CybeVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jibble.pircbot.User;

/**
 * The users of the channel with their operator and away state. The operator state comes from
 * PircBot's users, the away state from WHO/WHOIS answers and the program messages.
 */
public class IrcUserList {

	private String channel;
	private Map<String, IrcUser> users = new LinkedHashMap<String, IrcUser>();
	private User[] pircUsers = new User[0];

	public synchronized void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Takes the users of PircBot, if they belong to our channel.
	 */
	public synchronized void updatePircUsers(String channel, User[] pircUsers) {
		// While no channel is set, equalsIgnoreCase(null) returns false, so nothing is taken.
		if (channel.equalsIgnoreCase(this.channel)) {
			updatePircUsers(pircUsers);
		}
	}

	/**
	 * Takes the operator state of the known users from PircBot's users; adds or removes nobody
	 * (see synchronizeUsers).
	 */
	public synchronized void updatePircUsers(User[] pircUsers) {
		// The array is kept for later synchronizeUsers and addUser calls, even when none of its
		// users are known yet.
		this.pircUsers = pircUsers;
		for (User pircUser : pircUsers) {
			IrcUser user = users.get(pircUser.getNick());
			if (user != null) {
				user.isOp = pircUser.isOp();
			}
		}
	}

	/**
	 * Makes the list hold exactly PircBot's users; known users keep their away state.
	 */
	public synchronized void synchronizeUsers() {
		// The new map follows the order of PircBot's array, and users missing from it are dropped.
		// Existing IrcUser objects are reused, so their away state survives.
		Map<String, IrcUser> newUsers = new LinkedHashMap<String, IrcUser>();
		for (User pircUser : pircUsers) {
			IrcUser user = users.get(pircUser.getNick());
			if (user == null) {
				user = new IrcUser(pircUser.getNick());
			}
			user.isOp = pircUser.isOp();
			newUsers.put(user.nick, user);
		}
		users = newUsers;
	}

	public synchronized void addUser(String nick) {
		if (!users.containsKey(nick)) {
			IrcUser user = new IrcUser(nick);
			// A new user takes its operator flag from the last stored PircBot snapshot. If the
			// nick is not in that snapshot, isOp stays false.
			for (User pircUser : pircUsers) {
				if (pircUser.getNick().equals(nick)) {
					user.isOp = pircUser.isOp();
				}
			}
			users.put(nick, user);
		}
	}

	public synchronized void removeUser(String nick) {
		users.remove(nick);
	}

	public synchronized void renameUser(String oldNick, String newNick) {
		// Renaming keeps all of the user's state but moves the user to the end of the insertion
		// order. An unknown old nick does nothing.
		IrcUser user = users.remove(oldNick);
		if (user != null) {
			user.nick = newNick;
			users.put(newNick, user);
		}
	}

	/**
	 * Away when msg is not empty, else back.
	 */
	public synchronized void setAwayUser(String nick, String msg) {
		IrcUser user = users.get(nick);
		if (user != null) {
			// Example: "gone" sets the user away with that text, while null or "" sets the user
			// back with an empty text, so awayMsg is never null.
			user.isAway = msg != null && !msg.isEmpty();
			user.awayMsg = (msg == null) ? "" : msg;
		}
	}

	/**
	 * Sets the away state only; coming back drops the away text.
	 */
	public synchronized void setAwayUser(String nick, boolean isAway) {
		IrcUser user = users.get(nick);
		if (user != null) {
			user.isAway = isAway;
			if (!isAway) {
				user.awayMsg = "";
			}
		}
	}

	/**
	 * Drops the away text before a WHOIS answer refills it.
	 */
	public synchronized void clearInfoUser(String nick) {
		IrcUser user = users.get(nick);
		if (user != null) {
			user.awayMsg = "";
		}
	}

	/**
	 * @return copies of the users, operators first, then by nick ignoring case
	 */
	public synchronized IrcUser[] getSortedUserList() {
		// Each entry is copied, so callers never see later changes and cannot alter the map's
		// objects.
		IrcUser[] result = new IrcUser[users.size()];
		int i = 0;
		for (IrcUser user : users.values()) {
			result[i++] = new IrcUser(user);
		}
		Arrays.sort(result, new Comparator<IrcUser>() {
			@Override
			public int compare(IrcUser u1, IrcUser u2) {
				// Example: the operator "zed" sorts before the non-operator "Anna". Among
				// non-operators, "anna" and "Bob" sort as anna, Bob.
				if (u1.isOp != u2.isOp) {
					return u1.isOp ? -1 : 1;
				}
				return u1.nick.compareToIgnoreCase(u2.nick);
			}
		});
		return result;
	}

	/**
	 * @return the nicks of the away users
	 */
	public synchronized List<String> getAwayUserList() {
		// The order follows the map's insertion order.
		List<String> result = new ArrayList<String>();
		for (IrcUser user : users.values()) {
			if (user.isAway) {
				result.add(user.nick);
			}
		}
		return result;
	}

	public synchronized void clearAll() {
		users.clear();
		pircUsers = new User[0];
	}
}
