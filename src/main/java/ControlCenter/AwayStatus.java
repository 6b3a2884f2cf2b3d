/*
 * Base for the away-state variants. It holds the lobby, the chat connection and the away flag.
 * doAway and doBack send an away message, or an empty one, to the chat and report the change to
 * the lobby. The other hooks are empty here and left for subclasses to override.
 */
package ControlCenter;

import CybeVia.CybeVia_2;

public abstract class AwayStatus {

	public static final String MESSAGE_AWAY_DEFAULT = "Ich bin zur Zeit nicht da.";
	public static final String MESSAGE_AWAY_TIMER = "Ich bin eine Chatleiche";
	public static final String MESSAGE_AWAY_IN_GAME = "Ich bin im Spiel.";

	protected SettlersLobby settlersLobby;
	protected  CybeVia_2 cybeVia;
	protected boolean isUserAway;

	protected AwayStatus(SettlersLobby settlersLobby, CybeVia_2 cybeVia, boolean isUserAway) {
		this.settlersLobby = settlersLobby;
		this.cybeVia = cybeVia;
		this.isUserAway = isUserAway;
	}
	protected void userWasActive() {
	}
	
	protected void doAway(String msg) {
		// The message falls back first to the lobby's configured default and then to
		// MESSAGE_AWAY_DEFAULT, so doAway never sends an empty away message.
		if (msg == null || msg.isEmpty()) msg = settlersLobby.getDefaultAwayMsg();
		if (msg == null || msg.isEmpty()) msg = MESSAGE_AWAY_DEFAULT;
		cybeVia.sendAway(msg);
		settlersLobby.onCommandAnswer("Der Awaymodus wurde mit folgender Nachricht eingeschaltet: " + msg);
		settlersLobby.sendProgramMessageAwayMessage(msg);
	}

	protected boolean isUserAway() {
		return isUserAway;
	}

	protected void doBack() {
		if (isUserAway) {
			isUserAway = false;
			settlersLobby.onCommandAnswer("Der Awaymodus wurde abgestellt.");
		}
		// The empty away message and the back notice go out even when isUserAway was already
		// false; only the answer text depends on the flag.
		cybeVia.sendAway("");
		settlersLobby.sendProgramMessageAwayBack();
	}

	protected void onGameStarted() {
	}
	protected void onGameClosed() {
	}
	protected void destroy() {
	}
	protected void doIdleAway() {
	}
	
}
