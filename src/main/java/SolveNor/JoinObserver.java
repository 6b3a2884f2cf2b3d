/*
 * Watches a joined game only for its start. On the first poll that sees the in-game pixel, it logs
 * the host, tells the lobby and stops polling.
 */
package SolveNor;

import ControlCenter.Log;

import java.awt.AWTException;

/**
 * Beobachtet ein beigetretenes Spiel und meldet der Lobby einmal, wenn es gestartet ist.
 */
public class JoinObserver extends ObserverFramework
{
	private String ip;
	private String hostName;

	public JoinObserver(GameStarter gameStarter, String ip, String hostName) throws AWTException
	{
		super(gameStarter);
		this.ip = ip;
		this.hostName = hostName;
	}

	@Override
	protected boolean observe()
	{
		if (s3InGame.match())
		{
			Log.output("Spiel von " + hostName + " (" + ip + ") gestartet");
			settlersLobby.onGameStarted();
			// Returning false ends the framework loop, so onGameStarted is sent only once per
			// observer.
			return false;
		}
		return true;
	}
}
