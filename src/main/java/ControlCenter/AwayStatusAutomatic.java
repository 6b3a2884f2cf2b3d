package ControlCenter;

import CybeVia.CybeVia_2;

public class AwayStatusAutomatic extends AwayStatus {

	private AwayByAbstinence awayByAbstinence;
	
	protected AwayStatusAutomatic(SettlersLobby settlersLobby, CybeVia_2 cybeVia, boolean isUserAway) {
		super(settlersLobby, cybeVia, isUserAway);
		if (!isUserAway) awayByAbstinence = new AwayByAbstinence(this, settlersLobby.getAwayTime());
	}
	/**
	 * No timer means the idle timer already fired, so activity brings the user back and starts a
	 * fresh timer. Activity during the idle-away callback waits for it and so brings the user back.
	 */
	protected synchronized void userWasActive() {
		if (awayByAbstinence != null) {
			awayByAbstinence.userWasActive();
		} else {
			super.doBack();
			awayByAbstinence = new AwayByAbstinence(this, settlersLobby.getAwayTime());
		}
	}

	@Override
	protected synchronized void doIdleAway() {
		super.doAway(AwayStatus.MESSAGE_AWAY_TIMER);
		// A null timer marks the idle-away state that userWasActive checks.
		awayByAbstinence = null;
		isUserAway = true;
	}
	
	@Override
	protected void doAway(String msg) {
		super.doAway(msg);
		if (awayByAbstinence != null) awayByAbstinence.interrupt();
		settlersLobby.setAwayStatus(new AwayStatusManual(settlersLobby, cybeVia, true));
	}
	
	@Override
	protected void doBack() {}

	@Override
	protected void onGameStarted() {
		if (settlersLobby.isActivateAwayOnGameStart()) {
			settlersLobby.setAwayStatus(new AwayStatusInGame(settlersLobby, cybeVia, isUserAway));
		}
	}
	
	@Override
	protected void destroy() {
		if (awayByAbstinence != null) awayByAbstinence.interrupt();
	}
	
}
