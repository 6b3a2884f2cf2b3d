/*
 * The base for screen observers. Each is a thread that calls the subclass's observe() and sleeps
 * POLL_DELAY ms between calls, until observe() returns false or the thread is interrupted. The
 * constructor takes the shared Robot and the lobby from the ThreadCommunicator singleton and
 * builds the in-game pixel check that every subclass uses.
 */
package SolveNor;

import ControlCenter.SettlersLobby;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Robot;

/**
 * Thread, der den Bildschirm des Spiels alle POLL_DELAY ms prüft, bis er unterbrochen wird oder
 * observe() false liefert.
 */
public abstract class ObserverFramework extends Thread
{
	protected static final int POLL_DELAY = 500;
	/**
	 * The yellow used by the game's text; subclasses compare slot pixels against it.
	 */
	protected static final Color fontColor = new Color(255, 223, 0);

	protected GameStarter gameStarter;
	protected Robot robot;
	protected SettlersLobby settlersLobby;
	protected PixelColorChecker s3InGame;

	protected ObserverFramework(GameStarter gameStarter) throws AWTException
	{
		this.gameStarter = gameStarter;
		ThreadCommunicator threadCommunicator = ThreadCommunicator.getInstance();
		this.robot = threadCommunicator.getRobot();
		// Callbacks to the lobby come from this thread, not from the Swing thread.
		this.settlersLobby = threadCommunicator.getActionListener();
		// Pixel, der nur im laufenden Spiel zu sehen ist
		this.s3InGame = new PixelColorChecker(robot, 189, 215, 57, 0, 3);
	}

	/**
	 * Eine Prüfung des Bildschirms.
	 *
	 * @return false, wenn nicht weiter beobachtet werden soll
	 */
	protected abstract boolean observe();

	@Override
	public void run()
	{
		try
		{
			// The interrupt flag is checked before each poll; an interrupt during sleep throws
			// instead, and both cases end the thread.
			while (!isInterrupted() && observe())
			{
				Thread.sleep(POLL_DELAY);
			}
		}
		catch (InterruptedException e) {}
	}
}
