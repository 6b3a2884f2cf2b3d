/*
 * Display data for one entry of the player list: the nick, the away state and text, and a colour
 * chosen from the operator flag.
 */
package GUI;

import java.awt.Color;

/**
 * Ein Benutzer der Spielerliste, wie ihn der ListCellRenderer anzeigt.
 */
public class S3User {
	private String nick;
	private boolean isOp;
	private boolean isAway;
	private String awayMsg;

	public S3User(String nick, boolean isOp, boolean isAway, String awayMsg) {
		this.nick = nick;
		this.isOp = isOp;
		this.isAway = isAway;
		// never null, the renderer calls isEmpty() on it
		this.awayMsg = awayMsg == null ? "" : awayMsg;
	}

	public String getNick() {
		return nick;
	}

	public boolean isAway() {
		return isAway;
	}

	public String getAwayMsg() {
		return awayMsg;
	}

	// Operatoren dunkelrot, alle anderen dunkelgrau
	public Color getColor() {
		return isOp ? new Color(160, 0, 0) : Color.DARK_GRAY;
	}
}
