/*
 * Holds one channel user's nick, operator flag and away state. IrcUserList writes the
 * package-private fields directly and hands out copies made with the copy constructor.
 */
package CybeVia;

/**
 * A user of the channel as IrcUserList knows him: nick, operator and away state.
 */
public class IrcUser {

	String nick;
	boolean isOp;
	boolean isAway;
	String awayMsg = "";

	IrcUser(String nick) {
		this.nick = nick;
	}

	IrcUser(IrcUser user) {
		this.nick = user.nick;
		this.isOp = user.isOp;
		this.isAway = user.isAway;
		this.awayMsg = user.awayMsg;
	}

	public String getNick() {
		return nick;
	}

	public boolean isOp() {
		return isOp;
	}

	public boolean isAway() {
		return isAway;
	}

	public String getAwayMsg() {
		return awayMsg;
	}
}
