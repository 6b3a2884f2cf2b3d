/*
 * Runs repeatedly on a Timer. Each run sends one WHOIS through CybeVia_2 for the next nick in the
 * list, and the task cancels itself once the index passes the end.
 */
package CybeVia;

import java.util.List;
import java.util.TimerTask;

/**
 * Sends a WHOIS for one away user per run (to learn the away texts) and cancels itself when
 * all are asked.
 */
public class IrcWhoisSender extends TimerTask {

	private List<String> awayUsers;
	private CybeVia_2 cybeVia;
	private int next = 0;

	public IrcWhoisSender(List<String> awayUsers, CybeVia_2 cybeVia) {
		this.awayUsers = awayUsers;
		this.cybeVia = cybeVia;
	}

	@Override
	public void run() {
		if (next < awayUsers.size()) {
			cybeVia.sendWhoisWithoutLog(awayUsers.get(next++));
		}
		// The check comes after sending, so the task stops on the same run as the last WHOIS. An
		// empty list cancels on the first run without sending anything.
		if (next >= awayUsers.size()) {
			cancel();
		}
	}
}
