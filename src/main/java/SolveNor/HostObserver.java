/*
 * Polls the host's created-game screen every cycle of the framework. While the host-game pixel is
 * visible, it counts open and taken player slots and reads the Amazon pixel. It reports to the
 * lobby on the first reading and after that only when a value changes. Once the game has been
 * seen, its disappearance sets hostAway. When the in-game pixel appears, it reports the start and
 * ends the thread. maximumPlayer and hostAway are volatile because other threads read them through
 * the getters.
 */
package SolveNor;

import java.awt.AWTException;
import java.awt.Color;

/**
 * Beobachtet das vom Host erstellte Spiel: meldet der Lobby die Spielerzahl und den Spielstart.
 */
public class HostObserver extends ObserverFramework
{
	// Knopf "Spiel erstellen", nur im erstellten Spiel zu sehen
	private static final int HOSTGAME_X = 298;
	private static final int HOSTGAME_Y = 453;
	// Spielerplätze: Markierung bei (SLOT_X, SLOT_Y + SLOT_STEP * i)
	private static final int SLOTS = 8;
	private static final int SLOT_X = 500;
	private static final int SLOT_Y = 150;
	private static final int SLOT_STEP = 20;
	// Amazonen an: (500,120) = (255,0,255)
	private static final int AMAZONEN_X = 500;
	private static final int AMAZONEN_Y = 120;

	private static final Color black = new Color(0, 0, 0);

	private PixelColorChecker hostGame;
	private PixelColorChecker amazonen;
	private boolean hostGameSeen = false;
	private boolean isReported = false;
	private int currentPlayer = 0;
	private boolean isAmazonen = false;
	private volatile int maximumPlayer = 0;
	private volatile boolean hostAway = false;

	public HostObserver(GameStarter gameStarter) throws AWTException
	{
		super(gameStarter);
		// The checker fails if the button pixel differs from (0, 28, 49) by more than the shared
		// tolerance.
		hostGame = new PixelColorChecker(robot, 0, 28, 49, HOSTGAME_X, HOSTGAME_Y);
		amazonen = new PixelColorChecker(robot, 255, 0, 255, AMAZONEN_X, AMAZONEN_Y);
	}

	@Override
	protected boolean observe()
	{
		if (hostGame.match())
		{
			// Once set, this stays true, so hostAway can only be raised after the game was visible
			// at least once.
			hostGameSeen = true;
			hostAway = false;
			int max = 0;
			int current = 0;
			for (int i = 0; i < SLOTS; i++)
			{
				Color color = robot.getPixelColor(SLOT_X, SLOT_Y + SLOT_STEP * i);
				// A slot that isn't black counts as open, and one drawn in the font color also
				// counts as taken. For example, 6 non-black slots of which 2 are yellow give 2 of
				// 6.
				if (!PixelColorChecker.match(color, black)) max++;
				if (PixelColorChecker.match(color, fontColor)) current++;
			}
			boolean amaz = amazonen.match();
			// nur melden, wenn das Spiel während des Lesens nicht verschwunden ist
			if (hostGame.match() && (!isReported || max != maximumPlayer || current != currentPlayer || amaz != isAmazonen))
			{
				// hostGame is checked a second time in the condition, so readings taken while the
				// screen changed under the loop are dropped.
				isReported = true;
				maximumPlayer = max;
				currentPlayer = current;
				isAmazonen = amaz;
				// Called from this observer thread, not from the Swing thread.
				settlersLobby.onHostGameChanged(current, max, amaz);
			}
		}
		else if (hostGameSeen)
		{
			// Set on every poll while the game is gone, and cleared as soon as the button shows
			// again.
			hostAway = true;
		}

		// Checked on every poll, whether or not the created game is visible; returning false ends
		// run().
		if (s3InGame.match())
		{
			settlersLobby.onGameStarted();
			return false;
		}
		return true;
	}

	public int getMaximumPlayerNumber()
	{
		return maximumPlayer;
	}

	/**
	 * true, wenn der Host das erstellte Spiel verlassen hat (nachdem es einmal zu sehen war).
	 */
	public boolean isHostAway()
	{
		return hostAway;
	}
}
