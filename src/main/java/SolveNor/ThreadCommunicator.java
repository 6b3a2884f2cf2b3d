/*
 * A lazily created singleton that holds objects shared between threads: one Robot, the lobby
 * registered as action listener, and the selected edition number. getInstance creates the Robot on
 * its first call. If that fails it throws AWTException and leaves the instance unset, so the next
 * call tries again.
 */
package SolveNor;

import ControlCenter.SettlersLobby;

import java.awt.AWTException;
import java.awt.Robot;

// Verwaltet Zugriff auf gemeinsam genutzte Objekte
public class ThreadCommunicator 
{
	private static ThreadCommunicator instance;
	
	// Roboter
	private Robot robot;
	
	// ActionListener
	private SettlersLobby actionListener;
	
	// aktuell gewählte Edition
	private int currentEdition;
	
	private ThreadCommunicator() throws AWTException 
	{
		robot = new Robot();
	}
	
	public static ThreadCommunicator getInstance() throws AWTException
	{
		if(instance == null) instance = new ThreadCommunicator();
		return instance;
	}

	public Robot getRobot()
	{
		return robot;
	}
	
	public void setActionListener(SettlersLobby actionListener)
	{
		this.actionListener = actionListener;
	}

	public SettlersLobby getActionListener() 
	{
		return actionListener;
	}
	
	public int getCurrentEdition() 
	{
		return currentEdition;
	}

	public void setCurrentEdition(int currentEdition) 
	{
		this.currentEdition = currentEdition;
	}
}
