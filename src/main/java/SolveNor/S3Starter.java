/*
 * Starts the game as a child process and waits for its exit on this thread, then notifies the
 * lobby. The constructor starts both the process and the waiting thread, so callers never call
 * start themselves.
 */
package SolveNor;

import ControlCenter.SettlersLobby;
import ControlCenter.Log;

import java.io.IOException;

public class S3Starter extends Thread
{
	private SettlersLobby settlersLobby;
	private Process process;
	/**
	 * Volatile because the waiting thread clears it while other threads read it.
	 */
	private volatile boolean s3IsRunning;
	
	public S3Starter(SettlersLobby settlersLobby, String gamePath) throws IOException
	{
		this.settlersLobby = settlersLobby;
		
		// starte S3
        process = Runtime.getRuntime().exec(gamePath);
        
        s3IsRunning = true;
        
        // warte im Hintergrund auf Ende von S3      
        this.start();
	}
	
	@Override
	public void run() 
	{
		try
		{
			// warte auf Prozess
			process.waitFor();
			s3IsRunning = false;
			
			settlersLobby.onS3ShutDown();
		}
		catch (InterruptedException e) {Log.output("InterruptedException");}
	}

	public void destroyS3()
	{
		if(s3IsRunning) process.destroy();
	}
	
	// true zwischen new und run-ende
	public boolean isS3Running() {
		return s3IsRunning;
	}
}
