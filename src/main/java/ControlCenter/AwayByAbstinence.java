/*
 * Idle timer thread that starts itself in its constructor. It sleeps until lastActivityTime plus
 * milliSeconds. If no userWasActive call has moved that deadline, it calls doIdleAway once and
 * ends; an interrupt stops it early.
 */
package ControlCenter;

public class AwayByAbstinence extends Thread {
	private int milliSeconds;
	private volatile long lastActivityTime;
	private AwayStatus awayStatus;
	public AwayByAbstinence(AwayStatus awayStatus, int milliSeconds) {
		this.milliSeconds = milliSeconds;
		lastActivityTime = System.currentTimeMillis();
		this.awayStatus = awayStatus;
		this.start();
	}

	@Override
	public void run() {
		try {
			sleep(milliSeconds);
			while (!isInterrupted()) {
				long time = System.currentTimeMillis();
				// Example: milliSeconds 5000 and activity at t=3000 give a deadline of 8000, so a
				// check at t=5000 sleeps 3000 more.
				if (lastActivityTime + milliSeconds <= time) {
					awayStatus.doIdleAway();
					this.interrupt();
				} else sleep((lastActivityTime + milliSeconds) - time);
			}
		} catch (InterruptedException e) {
			this.interrupt();
		}
	}

	public void userWasActive() {
		lastActivityTime = System.currentTimeMillis();
	}
}
